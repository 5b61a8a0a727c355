/*
 * Static helpers for danmaku items: rendering an item into a reusable drawing cache, a total
 * ordering for sorting, splitting text into lines, size and text checks, and deciding whether two
 * items of the same type need a collision check. needsCollisionCheck relies on isOverlapping,
 * which asks each item for its rect at a given time and lets isOverlapped compare the edges by
 * type.
 */
package app.danmaku.util;

import android.text.TextUtils;

import app.danmaku.model.DanmakuDrawView;
import app.danmaku.model.DanmakuItem;
import app.danmaku.model.DanmakuView;

import master.flame.danmaku.danmaku.model.android.e_2;
import master.flame.danmaku.danmaku.model.android.f_2;

public class DanmakuUtils {

    /**
     * Reuses the given cache object or makes a new one, and sizes it by the ceiling of the item's
     * width and height (10.2 by 3.0 becomes 11 by 3). When it yields a drawing cache, the item is
     * drawn at the origin. The object is returned so the caller can pass it back next time.
     */
    public static e_2 cacheDanmaku(DanmakuItem danmaku, DanmakuView danmakuView, e_2 cacheStuffer) {
        if (cacheStuffer == null)
            cacheStuffer = new e_2();
        cacheStuffer.e((int) Math.ceil(danmaku.width), (int) Math.ceil(danmaku.height), danmakuView.getDensity(), false);
        f_2 drawingCache = cacheStuffer.get();
        if (drawingCache != null) {
            ((DanmakuDrawView)danmakuView).drawItem(danmaku, drawingCache.a, 0, 0, true);
            if (danmakuView.isHardwareAccelerated()) {
                drawingCache.h(danmakuView.getWidth(), danmakuView.getHeight(), danmakuView.getMaxWidth(), danmakuView.getMaxHeight());
            }
        }
        return cacheStuffer;
    }
    private static boolean isOverlapped(final int curType, final int type, final float[] currRect, final float[] itemRect) {
        // Items of different types, or of any type other than 1 and 6, never count as overlapped.
        // With type 1, an item left edge of 50 against a current right edge of 80 overlaps.
        if (curType != type)
            return false;
        // types 1 and 6 are compared by their horizontal edges, in opposite directions
        if (curType == 1) {
            return itemRect[0] < currRect[2];
        } else if (curType == 6) {
            return itemRect[2] > currRect[0];
        }
        return false;
    }
    private static boolean isOverlapping(DanmakuView danmakus, DanmakuItem init, DanmakuItem item, long extraDuration) {
        final float[] currRect = init.getRect(danmakus, extraDuration);
        final float[] itemRect = item.getRect(danmakus, extraDuration);
        // A missing rect at that time means no overlap.
        if (currRect == null || itemRect == null)
            return false;
        return isOverlapped(init.getType(), item.getType(), currRect, itemRect);
    }

    public static final int compareItems(DanmakuItem item1, DanmakuItem item2) {
        if (item1 == item2)
            return 0;
        if (item1 == null)
            return -1;
        if (item2 == null)
            return 1;

        // Order is by time, then type, then text, priority, the order field and finally hash code;
        // an item with time 100 sorts after one with time 90.
        long d = item1.time - item2.time;
        if (d > 0) {
            return 1;
        } else if (d < 0) {
            return -1;
        }

        int result = item1.getType() - item2.getType();
        if (result > 0) {
            return 1;
        }else if (result < 0) {
            return -1;
        }


        // A null text on the first item sorts it first, even when both texts are null.
        if (item1.text == null) {
            return -1;
        }
        if (item2.text == null) {
            return 1;
        }

        result = item1.text.toString().compareTo(item2.text.toString());
        if (result != 0) {
            return result;
        }

        result = item1.priority - item2.priority;
        if (result != 0) {
            return result < 0 ? -1 : 1;
        }
        result = item1.order - item2.order;
        if (result != 0) {
            return result < 0 ? -1 : 1;
        }

        // The hash difference is returned raw, so it may be any int rather than -1 or 1.
        return item1.hashCode() - item2.hashCode();
    }

    public static void setItemText(DanmakuItem item, final CharSequence text) {
        item.text = text;
        // The separator is the two-character sequence "/n". Limit -1 keeps trailing empty parts,
        // so "a/nb/n" gives a, b and an empty line. Without a separator, lines is left as it was.
        if (!TextUtils.isEmpty(text) && text.toString().contains("/n")) {
            String[] lines = String.valueOf(item.text).split("/n", -1);
            if (lines.length > 1) {
                item.lines = lines;
            }
        }
    }

    public static final boolean isTextEqual(DanmakuItem item1, DanmakuItem item2) {
        // Passing the same item object twice yields false. Otherwise the texts match by reference,
        // including both null, or by item1's text equals.
        if (item1 == item2)
            return false;
        if (item1.text == item2.text)
            return true;
        if (item1.text != null && item1.text.equals(item2.text))
            return true;
        return false;
    }

    public final static boolean isOversized(DanmakuView danmakus, DanmakuItem danmaku) {
        // The size limits apply only under hardware acceleration.
        return danmakus.isHardwareAccelerated() && (danmaku.width > danmakus.getMaxWidth() || danmaku.height > danmakus.getMaxHeight());
    }
    public static boolean needsCollisionCheck(DanmakuView danmakus, DanmakuItem curr, DanmakuItem item, long allowedCollidingDuration, long extraDuration) {
        if (curr.getType() != item.getType()) {
            return false;
        }
        final boolean filteredCurr = curr.isHidden();
        if (filteredCurr) {
            return false;
        }
        final long interval = item.time - curr.time;
        // An item starting no later than curr always needs the check.
        if (interval <= 0) {
            return true;
        }
        if (Math.abs(interval) < allowedCollidingDuration && !curr.isLocked() && !item.isLocked()) {
            // types 5 and 4 always count as colliding
            if (curr.getType() == 5 || curr.getType() == 4) {
                return true;
            } else {
                // Checks overlap once with the given extra duration and once with curr.time plus
                // its duration, for example 4000 for an item at 1000 lasting 3000.
                return isOverlapping(danmakus, curr, item, extraDuration) || isOverlapping(danmakus, curr, item, curr.time + curr.getDuration());
            }
        }
        return false;
    }

    public static int calculateCacheSize(int width,int height){
        // Four bytes per pixel, so 100 by 50 gives 20000; int products past Integer.MAX_VALUE
        // wrap.
        return width * height * 4;
    }

    /**
     * 当前线程睡 ms 毫秒；被打断时提前返回
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
