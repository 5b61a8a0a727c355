/*
 * Draws the outline by rendering the TextView's own Layout a second time, with the shared
 * TextPaint switched to stroke style. It then restores the paint and lets TextView.onDraw paint
 * the fill on top. drawStroke has package access so that StrokeRadioButton can reuse it.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose text is drawn with an outline of the stroke colour and width beneath the fill.
 * The outline is on until hideStroke(); showStroke() turns it on and applies changed settings.
 */
public class StrokeTextView extends TextView {

    private int strokeColor = 0xFF000000;
    /**
     * In pixels, not dp.
     */
    private int strokeWidth = 2;
    private boolean strokeShown = true;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike StrokeRadioButton, these setters do not invalidate. A new colour or width appears on
     * the next redraw, for example after showStroke().
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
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
            drawStroke(this, canvas, strokeColor, strokeWidth);
        }
        super.onDraw(canvas);
    }

    /** Draws the text layout of a TextView as an outline, where TextView.onDraw will put the fill. */
    static void drawStroke(TextView view, Canvas canvas, int color, int width) {
        Layout layout = view.getLayout();
        // There is no layout before the first measure, so there is nothing to outline yet.
        if (layout == null) {
            return;
        }
        TextPaint paint = view.getPaint();
        // This is the same paint that TextView.onDraw uses, so its colour and style must be put
        // back afterwards.
        int oldColor = paint.getColor();
        // The text box starts below the extended top padding; box is the height left for text.
        int top = view.getExtendedPaddingTop();
        int box = view.getHeight() - top - view.getExtendedPaddingBottom();
        int vertical = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.CENTER_VERTICAL) {
            // Follows TextView's vertical gravity. Example: height 100, paddings 10 and 10, layout
            // 40 gives box 80 and top = 10 + 20 = 30. The max with 0 keeps text taller than the
            // box anchored at the top.
            top += Math.max(0, (box - layout.getHeight()) / 2);
        } else if (vertical == Gravity.BOTTOM) {
            top += Math.max(0, box - layout.getHeight());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.save();
        // The compound padding leaves room for left drawables. Subtracting the scroll offsets
        // keeps the outline aligned with scrolled text.
        canvas.translate(view.getCompoundPaddingLeft() - view.getScrollX(), top - view.getScrollY());
        layout.draw(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(oldColor);
    }
}
