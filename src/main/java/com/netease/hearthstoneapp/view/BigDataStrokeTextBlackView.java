/*
 * Draws text with a black outline by keeping a second, hidden TextView whose paint strokes the
 * glyphs. The outline view is fed the same text, size, gravity, bounds and layout params. It is
 * drawn first, and this view's normal fill is drawn over it. Text is copied during measuring, but
 * size and gravity are only copied in refreshOutline. Callers that change either must call it
 * again.
 */
package com.netease.hearthstoneapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import ne.sh.utils.view.CustomerTextView;

public class BigDataStrokeTextBlackView extends CustomerTextView {

    private TextView outlineTextView = null;
    /**
     * Stroke width in pixels; half of it extends beyond the glyph edges and half falls under the
     * fill.
     */
    private int strokeWidth = 8;

    public BigDataStrokeTextBlackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new CustomerTextView(context, attrs, defStyle);
        initOutline();
    }

    public BigDataStrokeTextBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new CustomerTextView(context, attrs);
        initOutline();
    }

    public BigDataStrokeTextBlackView(Context context) {
        super(context);
        outlineTextView = new CustomerTextView(context);
        initOutline();
    }

    private void initOutline() {
        refreshOutline();
    }

    /**
     * Text size is copied in raw pixels so that the outline matches exactly whatever unit set this
     * view's size.
     */
    public void refreshOutline() {
        TextPaint tp1 = outlineTextView.getPaint();
        tp1.setStrokeWidth(strokeWidth);
        tp1.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(Color.BLACK);// 描边颜色
        outlineTextView.setGravity(getGravity());
        outlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize());

    }

    public TextView getOutlineTextView() {
        return outlineTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Order matters: the stroke goes down first so the fill covers its inner half; swapping
        // these would paint black over the letters.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence outlineText = outlineTextView.getText();
        // The outline only learns of text changes here, and a mismatch triggers a redraw so both
        // layers show the same string.
        if (outlineText == null || !outlineText.equals(BigDataStrokeTextBlackView.this.getText())) {
            outlineTextView.setText(BigDataStrokeTextBlackView.this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Same measure specs as this view, so both lay out the text identically.
        outlineTextView.measure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Keeping the outline's params in step lets its measurement follow the same sizing rules
        // as this view.
        outlineTextView.setLayoutParams(params);
    }
}
