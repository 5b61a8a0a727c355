/*
 * Rotates a decoded bitmap upright according to the EXIF orientation tag of the image file it came
 * from.
 */
package app.modules.pickimage.support.imageloader.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class BitmapUtils {

    /**
     * 按图片文件的 EXIF 方向旋转 bitmap；path 为空或无需旋转时原样返回
     */
    public static Bitmap processBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degree = 0;
        try {
            // Only the three pure rotation values are handled; mirrored orientations and
            // unreadable EXIF leave degree at 0, so the bitmap comes back unchanged.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            degree = 0;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap; the input is not recycled, so the caller still owns both.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
