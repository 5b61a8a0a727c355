/*
 * Encodes text into a QR code at the requested pixel size with ZXing's QRCodeWriter. The resulting
 * BitMatrix is copied into an ARGB_8888 bitmap as opaque black and white pixels, and a scaled logo
 * can be drawn over the centre. Empty text, a non-positive size, or any exception from encoding or
 * bitmap creation gives a null result.
 */
package common.tool.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（ZXing），logo 不为空时画在中间。
 */
public class QrCodeUtil {

    public static Bitmap createQrBitmap(String text, int width, int height, Bitmap logo) {
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 中间放 logo 时用高容错
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // MARGIN 1 asks for a one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            // The matrix is produced at exactly width x height, matching the pixel loop below, so
            // each pixel reads one matrix cell.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (x, y) is at index y * width + x, e.g.
                    // (3, 2) in a 200-wide image is 403.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (logoWidth == 0 || logoHeight == 0) {
            // A zero-sized logo leaves the code unchanged.
            return src;
        }
        // logo 占二维码宽度的 1/5
        float scale = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre means the logo can be placed at its unscaled centred position
        // and still end up centred after scaling.
        canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
        return result;
    }
}
