/*
 * Changes only measurement, so that a GridView reports the full height of its content when it is
 * nested in a scrolling parent.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it is as tall as all its rows and does not scroll itself.
 */
public class GridScrollView extends GridView {

    public GridScrollView(Context context) {
        super(context);
    }

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
        // MeasureSpec. With AT_MOST, GridView measures every row and takes their total as its
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
