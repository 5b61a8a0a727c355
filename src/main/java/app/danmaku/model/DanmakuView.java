/*
 * Android view for danmaku that reports the screen density in dpi and a fixed 2048-pixel limit for
 * both cache bitmap width and height.
 */
package app.danmaku.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示弹幕的视图：屏幕密度与硬件加速下缓存图的最大尺寸
 */
public class DanmakuView extends View {
    /** 硬件加速时一张缓存图的最大边长 */
    private static final int MAX_CACHE_SIZE = 2048;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDensity() {
        return getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Width and height share one constant, so a cache bitmap is capped at a 2048 by 2048 square.
     */
    public int getMaxWidth() {
        return MAX_CACHE_SIZE;
    }

    public int getMaxHeight() {
        return MAX_CACHE_SIZE;
    }
}
