// Stand-in for the QR library's picture decoder, built on ZXing core. The request code picks the
// formats: 10004 = QR code, 10005 = bar codes (1-D), anything else (e.g. 10003) = all formats.
// decode returns the text, or null when nothing is found.
package com.qrcode.core.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class BitmapDecoder {
	public static final int QR_CODE = 10004, BAR_CODE = 10005;
	private final MultiFormatReader reader = new MultiFormatReader();

	public BitmapDecoder(int requestCode) {
		EnumSet<BarcodeFormat> oneD = EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODABAR, BarcodeFormat.ITF);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, requestCode == QR_CODE ? EnumSet.of(BarcodeFormat.QR_CODE)
				: requestCode == BAR_CODE ? oneD : EnumSet.allOf(BarcodeFormat.class));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	public String decode(Bitmap bitmap) {
		return bitmap == null ? null : decode(bitmap, null);
	}

	/** Decodes the part of the bitmap inside crop (the whole bitmap when crop is null). */
	String decode(Bitmap bitmap, Rect crop) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
		if (crop != null) {
			Rect r = new Rect(crop);
			if (r.intersect(0, 0, w, h) && r.width() > 0 && r.height() > 0) source = source.crop(r.left, r.top, r.width(), r.height());
		}
		try {
			return text(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))));
		} catch (ReaderException e) {
			try {
				return text(reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))));
			} catch (ReaderException e2) {
				return null;
			}
		} finally {
			reader.reset();
		}
	}

	private static String text(Result r) { return r == null ? null : r.getText(); }
}
