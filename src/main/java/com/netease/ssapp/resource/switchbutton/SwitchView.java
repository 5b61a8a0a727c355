/*
 * Custom view that draws a rounded track with a white knob: green with the knob on the right when
 * on, grey with the knob on the left when off. Everything is drawn at half opacity while taps are
 * disabled. Taps arrive through the view's own click listener. The drawn state changes only
 * through setState, which a tap calls directly only when no state listener is set.
 */
package com.netease.ssapp.resource.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A toggle switch. A tap asks the listener to turn it on or off (toggleToOn / toggleToOff); the
 * switch itself only moves through setState, so the owner can wait for a server reply. Without a
 * listener a tap moves it directly. setClickStatus(false) ignores taps.
 */
public class SwitchView extends View implements View.OnClickListener {

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    private boolean on;
    private boolean clickable = true;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as its click listener. Calling setOnClickListener from outside
        // replaces it, and taps then stop reaching onClick.
        setOnClickListener(this);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setClickStatus(boolean clickable) {
        this.clickable = clickable;
        invalidate();
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }
        if (listener == null) {
            setState(!on);
        } else if (on) {
            listener.toggleToOff();
        } else {
            listener.toggleToOn();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default size is 50 x 30 dp, e.g. 100 x 60 px at density 2. resolveSize lets an exact or
        // at-most spec from the parent override it.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both the corner radius and the knob radius come from half the height, so the track ends
        // are semicircles. The knob centre sits r from the left or right edge, and its radius is 2
        // px smaller to leave a rim.
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        // setAlpha after setColor replaces the colour's own alpha, giving 128 while taps are
        // disabled.
        paint.setAlpha(clickable ? 255 : 128);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(clickable ? 255 : 128);
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }
}
