/*
 * Holds the data for one danmaku item and works out where it sits at a given clock time from its
 * type, duration and width.
 */
package app.danmaku.model;

/**
 * 一条弹幕：出现时间、文字（多行时按行拆开）、大小、优先级、类型与显示时长。
 * 类型 1 从右向左滚动，6 从左向右滚动，其余固定在水平中间。
 */
public class DanmakuItem {
    /** 出现时间（弹幕时钟，毫秒） */
    public long time;
    public CharSequence text;
    public String[] lines;
    public double width;
    public double height;
    public int priority;
    /** 同一时间的先后次序 */
    public int order;
    public boolean hidden;
    public boolean locked;
    private final int type;
    private final long duration;

    public DanmakuItem(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 在弹幕时钟 currentTime 时，这条弹幕在 view 中的位置 {left, top, right, bottom}；不在显示时段内时为 null
     */
    public float[] getRect(DanmakuView view, long currentTime) {
        long elapsed = currentTime - time;
        // Outside [time, time + duration], or with a non-positive duration, there is no rectangle;
        // the duration check also prevents dividing by zero.
        if (elapsed < 0 || elapsed > duration || duration <= 0) {
            return null;
        }
        float viewWidth = view.getWidth();
        float progress = (float) elapsed / duration;
        float left;
        if (type == 1) {
            // Type 1 moves left from viewWidth at progress 0 to -width at progress 1; e.g. view
            // 1000, width 200, halfway gives 1000 - 0.5 * 1200 = 400.
            left = viewWidth - progress * (viewWidth + (float) width);
        } else if (type == 6) {
            // Type 6 mirrors that, from -width at the start to viewWidth at the end.
            left = -(float) width + progress * (viewWidth + (float) width);
        } else {
            left = (viewWidth - (float) width) / 2;
        }
        // top is fixed at 0 and bottom is height; this method sets no vertical offset.
        return new float[]{left, 0, left + (float) width, (float) height};
    }
}
