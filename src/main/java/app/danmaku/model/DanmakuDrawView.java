/*
 * Extends DanmakuView with a white anti-aliased paint and draws one item's text onto a given
 * canvas, one line below another.
 */
package app.danmaku.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 能把一条弹幕画到画布上的弹幕视图
 */
public class DanmakuDrawView extends DanmakuView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DanmakuDrawView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        // 16 scaled by screen density, e.g. 48 px at density 3.
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public DanmakuDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /**
     * 从 (left, top) 起逐行画出弹幕文字
     */
    public synchronized void drawItem(DanmakuItem item, Canvas canvas, float left, float top, boolean fromWorkerThread) {
        if (item.text == null) {
            return;
        }
        // Pre-split lines are used when present; otherwise the whole text is drawn as one line.
        String[] lines = item.lines != null ? item.lines : new String[]{item.text.toString()};
        float lineHeight = paint.getFontSpacing();
        // ascent is negative, so the first baseline sits that far below top and the text's upper
        // edge lines up with top; each later line moves down by the font spacing.
        float y = top - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, left, y, paint);
            y += lineHeight;
        }
    }
}
