/*
 * Draws the image through three matrices: baseMatrix fits it centered in the view, zoomMatrix
 * holds the user's pinch and pan in view coordinates, and drawMatrix is their product set on the
 * view. Every change to zoomMatrix goes through applyMatrix, which centers or clamps the result
 * and writes that correction back into zoomMatrix. One-finger drags pan only while zoomed; touches
 * also pass on to GestureImageView, whose downward fling is suppressed while zoomed.
 */
package ne.sh.pickimagelibrary.ui.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * GestureImageView that fits its image in the view and zooms it with two fingers (1x to 4x),
 * pans it with one finger while zoomed, and goes back to fit on a double tap.
 */
public class MultiTouchZoomableImageView extends GestureImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public MultiTouchZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructors run GestureImageView's private init through super first, then this one; the
     * MATRIX scale type is what makes setImageMatrix take effect.
     */
    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale to 1..4: at scale 3 a pinch factor of 2 asks for 6, is held
                // to 4, so the applied factor is 4/3 about the pinch focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Reads zoomMatrix only, so 1 means fitted, whatever scale the base fit uses.
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected boolean isZoomedIn() {
        // Scales within 1% of the fit count as not zoomed.
        return getScale() > 1.01f;
    }

    @Override
    protected boolean onImageDoubleTap() {
        zoomMatrix.reset();
        applyMatrix();
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while ImageView's constructor runs, since it may set a drawable before this class's
        // field initializers have run.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit is redone on every layout while zoomMatrix is kept, so a size change keeps the
        // user's zoom.
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Waits until the view has a width and the drawable a positive size; a drawable with
        // intrinsic width -1 is never fitted.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /** Keeps the zoomed image covering the view where it can, then shows base x zoom. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            // Narrower than the view: center it. Wider: shift only enough to close a gap at an
            // edge. Example: view 1000 wide, image from 50 to 2050 gives dx = -50 + 0, moving the
            // left edge to 0.
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                    : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                    : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            // The correction goes into zoomMatrix as well, so later pinches and pans start from
            // the clamped position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && isZoomedIn()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
            lastX = event.getX();
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // Passed on so taps, the double-tap reset and flings still work.
        return super.onTouchEvent(event);
    }
}
