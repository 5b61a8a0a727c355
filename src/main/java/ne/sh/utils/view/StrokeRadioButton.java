/*
 * Draws the outline with StrokeTextView.drawStroke before RadioButton's own drawing, so the normal
 * filled text lands on top of the outline.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab RadioButton whose text gets an outline of the stroke colour while showStroke() is on (the
 * selected tab); hideStroke() takes it off.
 */
public class StrokeRadioButton extends RadioButton {

    /**
     * Opaque black in ARGB until setStrokeColor is called.
     */
    private int strokeColor = 0xFF000000;
    private boolean strokeShown;

    public StrokeRadioButton(Context context) {
        super(context);
    }

    public StrokeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void showStroke() {
        strokeShown = true;
        invalidate();
    }

    public void hideStroke() {
        strokeShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeShown) {
            // The width is 2dp converted to pixels and truncated: density 1.5 gives 3px, and 2.75
            // gives 5px.
            StrokeTextView.drawStroke(this, canvas, strokeColor,
                    (int) (2 * getResources().getDisplayMetrics().density));
        }
        super.onDraw(canvas);
    }
}
