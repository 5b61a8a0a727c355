// Stand-in for the QR library's encoder, built on ZXing core: a width x height QR code of the text
// (UTF-8, high error correction, so a logo drawn over the centre, a fifth of the size, still reads);
// null on failure.
package com.qrcode.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
	public static Bitmap createQRCode(String text, int width, int height, Bitmap logo) {
		if (text == null || text.length() == 0 || width <= 0 || height <= 0) return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) pixels[y * width + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
				int lw = width / 5, lh = height / 5;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect((width - lw) / 2, (height - lh) / 2, (width + lw) / 2, (height + lh) / 2), null);
			}
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
	}
}
