/*
 * Prepares chat images for display. It computes a thumbnail size from the image file's dimensions,
 * rotates a decoded bitmap upright from its EXIF orientation, and decodes a drawable resource
 * through the application's resources. The methods are independent static helpers, and ThumbSize
 * is a plain width/height holder returned by calcThumbSize.
 */
package app.chat.common.im.kit.ui.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import app.startup.MainApplication;
import ne.sh.chat.ui.BitmapDecoder;

/**
 * 聊天图片：缩略图尺寸、按 EXIF 方向旋转、读取资源图片
 */
public class BitmapLoader {

    public static class ThumbSize {
        public int width;
        public int height;

        public ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 按图片的宽高比算出显示尺寸：长边不超过 maxWidth，短边不小于 minWidth；
     * 读不到图片大小时为 minWidth 见方
     */
    public static ThumbSize calcThumbSize(int maxWidth, int minWidth, String path) {
        int[] bounds = path == null ? null : BitmapDecoder.getPathSize(path);
        if (bounds == null || bounds[0] <= 0 || bounds[1] <= 0) {
            return new ThumbSize(minWidth, minWidth);
        }
        float width = bounds[0];
        float height = bounds[1];
        float scale = 1f;
        // Shrinks first so the long side fits maxWidth; e.g. 2000x1000 with maxWidth 400 gives
        // scale 0.2, i.e. 400x200.
        if (Math.max(width, height) > maxWidth) {
            scale = maxWidth / Math.max(width, height);
        }
        // Then enlarges so the short side reaches minWidth, overriding the shrink; e.g. 4000x500
        // with maxWidth 400 first gets 0.1 (400x50), and minWidth 100 replaces that with 0.2
        // (800x100).
        if (Math.min(width, height) * scale < minWidth) {
            scale = minWidth / Math.min(width, height);
        }
        // Each side is capped at maxWidth after the minWidth step, so the 800x100 case ends as
        // 400x100 and the aspect ratio is then not kept.
        int w = Math.min(maxWidth, (int) (width * scale));
        int h = Math.min(maxWidth, (int) (height * scale));
        return new ThumbSize(w, h);
    }

    /**
     * 按图片文件 EXIF 中的方向把 bitmap 转正；读不到方向时原样返回
     */
    public static Bitmap adjustOrientation(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degree = 0;
        try {
            // Only the three rotation tags map to a degree; mirrored or other orientations leave
            // degree 0, and the bitmap comes back unchanged.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps width and height in the new bitmap; the last argument turns
        // on filtering so rotated pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), resId);
    }
}
