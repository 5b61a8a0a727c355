/*
 * A ProgressBar that draws "progress/total" text in white, centred over the bar, with the text
 * size set to the view's height. setProgressWithMax sets the text, the max and the progress
 * together; until it is called, onDraw draws only the bar.
 */
package com.netease.hearthstoneapp.bigdata.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    private Paint paint;
    private Rect textBounds;

    private String text;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public CustomProgressBar(Context context) {
        this(context, null);

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);

        textBounds = new Rect();
    }

    private void updateText(int pro, int total) {
        text = String.valueOf(pro) + "/" + String.valueOf(total);
    }

    /**
     * setMax comes before the progress so the new value is not clamped to the old max. For
     * example, with max 100, setting 150 of 200 in the other order would store 100.
     */
    public void setProgressWithMax(int progress,int total){
        updateText(progress,total);
        setMax(total);
        super.setProgress(progress);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // no text until the progress has been set
        if (text == null) {
            return;
        }

        paint.setTextSize(getHeight());
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Subtracting the bounds' centre centres the glyphs themselves. Bounds are measured from
        // the baseline, so centerY is negative: with height 40 and centerY -14, y = 20 + 14 = 34.
        int x = getWidth() / 2 - textBounds.centerX();
        int y = getHeight() / 2 - textBounds.centerY();

        canvas.drawText(text, x, y, paint);
    }

}
