/*
 * Draws a vertical column of "#" and A to Z letters and reports the letter under the finger to a
 * registered listener while a touch moves. dispatchTouchEvent turns the touch height into a row
 * index and updates selectedIndex and touching. It then calls invalidate, and onDraw reads those
 * two fields to shade the background and highlight the chosen row. Touch and drawing share the
 * same row height, so both must use the same divisor. A selection is recorded only once a listener
 * has been set with setOnTouchingLetterChangedListener. Without one, a press only toggles the
 * shaded background.
 */
package netease.ssapp.frame.personalcenter.city.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.hearthstoneapp.R;

public class MyLetterListView extends View {
    OnTouchingLetterChangedListener listener;
    /**
     * Index 0, "#", is drawn but never reported, because the touch check requires an index above
     * zero.
     */
    String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};
    /**
     * -1 means no row is highlighted; it is restored on every ACTION_UP.
     */
    int selectedIndex = -1;
    Paint paint = new Paint();
    /**
     * True from ACTION_DOWN until ACTION_UP, and onDraw dims the whole view while it is set.
     */
    boolean touching = false;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyLetterListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        // The index and listener are read once into locals, so each comparison and call in this
        // event sees one consistent value.
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener thisListener = listener;
        // Maps the touch height onto the drawn rows of height / 29; with height 580 and y 100,
        // c = 100 / 20 = 5, which is "E".
        final int c = (int) (y / (getHeight() / (letters.length + 2)));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // The callback fires only when the finger enters a different row, so small moves
                // within one row do not repeat it.
                if (oldSelectedIndex != c) {
                    if (thisListener != null) {
                        // Rows past the last letter fall outside the range and are ignored. So do
                        // touches above the view. If the view is shorter than 29 pixels the
                        // divisor is zero, and the float result still ends up outside the accepted
                        // range.
                        if (c > 0 && c < letters.length) {
                            thisListener.onTouchingLetterChanged(letters[c]);
                            selectedIndex = c;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != c) {
                    if (thisListener != null) {
                        if (c > 0 && c < letters.length) {
                            thisListener.onTouchingLetterChanged(letters[c]);
                            selectedIndex = c;
                            invalidate();
                        }
                    }
                }
                break;
            // Lifting the finger clears both the shading and the highlight.
            case MotionEvent.ACTION_UP:
                touching = false;
                selectedIndex = -1;
                invalidate();
                break;
        }
        // Returning true claims every event, so this view receives the whole gesture from down to
        // up.
        return true;
    }


    @SuppressWarnings("deprecation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            // This paints a translucent black wash behind the letters while a finger is down.
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int height = getHeight();
        int width = getWidth();
        // Row height leaves two spare rows at the bottom. A 580-pixel view gives 20-pixel rows, so
        // 27 letters fill 540 pixels.
        int singleHeight = height / (letters.length + 2);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(
                    R.color.city_abc));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(
                        R.color.city_choosecolor));
                paint.setFakeBoldText(true);
            }
            // This centres each letter horizontally by subtracting half its measured width.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of row i: row 0 at 20 and row 26 at 540 in a
            // 580-pixel view.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Resetting stops the highlight colour and fake bold from carrying over to the next
            // letter, which is why every paint property is set again on each pass.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The stored listener is read fresh at the start of each touch event.
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }
}
