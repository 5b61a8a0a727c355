/*
 * Draws an image clipped to the shape of an optional background drawable, then paints an optional
 * overlay drawable on top. When neither layer is set, drawing falls back to the plain ImageView
 * path. Otherwise onDraw builds nested offscreen layers whose paints decide how the image combines
 * with the background. Both paints are static and shared by all instances.
 */
package ne.sh.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MsgThumbImageView extends ImageView {
    private Drawable backgroundDrawable;
    private Drawable foregroundDrawable;

    private static final Paint overlayPaint = createOverlayPaint();
    private static final Paint maskPaint = createMaskPaint();

    private static final Paint createOverlayPaint() {
        Paint overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setFilterBitmap(true);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return overlayPaint;
    }
    private  static final  Paint createMaskPaint(){
        Paint maskPaint=new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return maskPaint;
    }
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public Bitmap loadScaledBitmap(String path, int width,int height,int extSampleSize,int extAdjustment){
        // Delegates to decodeFileScaled, which measures the file and picks a sample size for width
        // by height before decoding.
        return  BitmapDecoder.decodeFileScaled(path,width,height);
    }
    public void setImageAndBackgrounds(int resId,int backgroundResId, int overlayResId) {
        // The layers are set before the image so the redraw that follows the image change already
        // uses them.
        setLayerResources(backgroundResId,overlayResId);
        setImageDrawable(getResources().getDrawable(resId));

    }
      public void setLayerResources(int backgroundResId, int overlayResId) {
              // A resource id of 0 means no layer, and with both layers null onDraw takes the
              // plain path.
              backgroundDrawable = backgroundResId != 0 ? getResources().getDrawable(backgroundResId) : null;
                  foregroundDrawable = overlayResId != 0 ? getResources().getDrawable(overlayResId) : null;
        }

    @Override
    public boolean isOpaque() {
        // Reports itself as not opaque because pixels outside the background shape can stay
        // transparent.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
         //没有设置Drawable,底层调用原onDraw
        if(backgroundDrawable==null&&foregroundDrawable==null){
            super.onDraw(canvas);

        }else {
            final int width=getWidth();
            final int height=getHeight();
            canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, width, height);
                backgroundDrawable.draw(canvas);

            }
            // The image is drawn into a layer that is blended with SRC_IN on restore, keeping
            // image pixels only where the background already drew, at the background's alpha.
            canvas.saveLayer(0, 0, width, height, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.restore();
            if (foregroundDrawable != null) {
                // The overlay is blended with SRC_OVER, so it sits on top of the clipped image.
                canvas.saveLayer(0, 0, width, height, overlayPaint, Canvas.ALL_SAVE_FLAG);
                foregroundDrawable.setBounds(0, 0, width, height);
                foregroundDrawable.draw(canvas);
                canvas.restore();
            }
            // Closes the outer layer opened first, composing the result onto the view's canvas.
            canvas.restore();
        }
    }
}
