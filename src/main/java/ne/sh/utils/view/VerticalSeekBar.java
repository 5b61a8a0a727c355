/*
 * Stands a stock SeekBar upright in three ways: it swaps width and height when measuring and
 * sizing, turns the canvas a quarter turn before drawing, and maps the touch's y position to
 * progress itself. The listener is kept in a field because this touch handling calls start and
 * stop tracking directly.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bottom is 0, the top is max.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so that SeekBar lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as if lying flat, then the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn, x runs upward. Shifting by -height brings the track back into
        // view, with progress 0 at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size change so the thumb position is recomputed for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                int h = getHeight() - getPaddingTop() - getPaddingBottom();
                // Distance from the bottom padding edge, clamped to the track. Example: height
                // 220, paddings 10, touch y 60 gives h = 200 and y = 150; with max 100, progress
                // is 75.
                float y = Math.min(Math.max(getHeight() - getPaddingBottom() - event.getY(), 0), h);
                // A zero-height track gives 0 instead of dividing by zero.
                setProgress(h > 0 ? Math.round(getMax() * y / h) : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Always consumes the event, so the whole gesture stays with this view.
        return true;
    }
}
