/*
 * For each touch event, decides whether the parent may intercept, based on the direction the
 * finger has moved since it went down. It then lets ViewPager handle the event as usual.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager inside a list (a banner in a list header): while the finger moves sideways the list
 * above is kept from taking the gesture.
 */
public class ListViewPager extends ViewPager {

    /**
     * The point where the current gesture started. It is set on ACTION_DOWN and compared against
     * on every move.
     */
    private float downX, downY;

    public ListViewPager(Context context) {
        super(context);
    }

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture at once on down; otherwise the parent could intercept before
                // the first move arrives.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel at least as large as vertical keeps the parent out. For
                // example, 30px right and 10px down keeps the gesture here, while 5px right and
                // 20px down lets the list intercept.
                getParent().requestDisallowInterceptTouchEvent(
                        Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
                break;
            default:
                // Up, cancel and pointer events all release the parent again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
