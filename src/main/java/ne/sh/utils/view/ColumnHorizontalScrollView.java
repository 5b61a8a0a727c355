/*
 * Tab strip that shows the left shade while scrolled away from the start and the right shade while
 * the content reaches past the visible width. Shades update on initColumns, on every scroll and on
 * every layout. Nothing changes until initColumns supplies the views, or once the activity is
 * finishing.
 */
package ne.sh.utils.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Horizontal tab strip. The left and right shade images show while there are tabs scrolled out of
 * sight on that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private Activity activity;
    private int screenWidth;
    private LinearLayout content;
    private ImageView shadeLeft, shadeRight;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param moreColumns the "more" button beside the strip
     * @param columnLayout the layout holding the strip
     */
    public void initColumns(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
                            ImageView shadeRight, LinearLayout moreColumns, RelativeLayout columnLayout) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.content = content;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        // Sets the shades right away, before any scroll happens.
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout changes the strip or content width, which changes whether the right shade is
        // needed.
        updateShades(getScrollX());
    }

    private void updateShades(int scrollX) {
        if (activity == null || activity.isFinishing() || content == null || shadeLeft == null
                || shadeRight == null) {
            return;
        }
        // Before the first layout the width is 0, so the screen width passed to initColumns is
        // used instead.
        int visible = getWidth() > 0 ? getWidth() : screenWidth;
        shadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        // Example: visible 720, content 1000: at scrollX 0 only the right shade shows; at 280 the
        // end is reached and only the left one shows.
        shadeRight.setVisibility(scrollX + visible < content.getWidth() ? View.VISIBLE : View.GONE);
    }
}
