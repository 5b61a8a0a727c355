/*
 * Feeds every touch on the image into a GestureDetector and turns its callbacks into
 * ImageGestureListener calls: single tap, long press and a mostly vertical downward fling. Double
 * tap and the zoom state are hooks for subclasses; by default a double tap does nothing and the
 * image never counts as zoomed, so every qualifying fling is reported.
 */
package ne.sh.pickimagelibrary.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView reporting a single tap, a long press and a downward fling to an ImageGestureListener.
 */
public class GestureImageView extends ImageView {

    private ImageGestureListener imageGestureListener;
    private GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onImageDoubleTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive velocityY is downward, and it must exceed twice the horizontal speed:
                // vx 300, vy 1000 passes; vx 600, vy 1000 fails, since 1000 is not above 1200.
                if (imageGestureListener != null && !isZoomedIn() && velocityY > 0
                        && velocityY > 2 * Math.abs(velocityX)) {
                    imageGestureListener.onImageGestureFlingDown();
                    return true;
                }
                return false;
            }
        });
    }

    public void setImageGestureListener(ImageGestureListener listener) {
        imageGestureListener = listener;
    }

    /** Subclasses that zoom say whether the image is enlarged (then a fling pans, not exits). */
    protected boolean isZoomedIn() {
        return false;
    }

    protected boolean onImageDoubleTap() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always claims the event so this view keeps receiving the moves and the up of each
        // gesture, which the detector needs for taps, long presses and flings.
        return true;
    }
}
