/*
 * Produces a circular image from a bitmap by cutting out the centered square of the source,
 * painting a filled circle on a new transparent square bitmap, and drawing the source square over
 * it so only pixels inside the circle remain.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapRounder {

    /**
     * The input is left unchanged, and the result is a new ARGB_8888 bitmap whose side is the
     * shorter source dimension.
     */
    public static Bitmap toRound(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float roundPy;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

        if (width <= height) {
            roundPx = width / 2;
            roundPy = width / 2;

            // Square source area centered vertically
            top = height / 2 - width / 2;
            bottom = height / 2 + width / 2;
            left = 0;
            right = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // For a 200x100 bitmap, the radius is 50 and clip is 50, so the source spans x 50 to
            // 150 and the output is 100x100.
            roundPx = height / 2;
            roundPy = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Radii of half the side make the rounded rectangle a full circle.
        canvas.drawRoundRect(rectF, roundPx, roundPy, paint);

        // SRC_IN keeps the bitmap only where the circle has alpha, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

}
