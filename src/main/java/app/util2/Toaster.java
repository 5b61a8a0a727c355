/*
 * Shows Toasts while dropping repeats: the same message within one second of its last display is
 * ignored. The last message and the time it was shown are static, so the check covers every caller
 * in the process. The resource variants resolve the string and then go through
 * showTextWithDuration.
 */
package app.util2;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 防重复和连续Toast
 */
public class Toaster {
    private static String lastMessage;
    /**
     * Uptime milliseconds of the last toast actually shown; uptime is unaffected by wall-clock
     * changes.
     */
    private static long lastShowTime = -1;
    private static final long MIN_INTERVAL_MS = 1000L;

    private Toaster() {
    }

    public static void showResource(Context context, int messageResId) {
        showResourceWithDuration(context, messageResId, Toast.LENGTH_SHORT);
    }

    public static void showResourceWithDuration(Context context, int messageResId, int duration) {
        try {
            showTextWithDuration(context, context.getString(messageResId), duration);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public static void showText(Context context, String message) {
        showTextWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showTextWithDuration(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        if (message == null) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // Example: "a" shown at 0 ms, "a" again at 800 ms is ignored, and "a" at 1200 ms is shown.
        // Ignored calls do not move lastShowTime, and a different message is always shown.
        if (message.equals(lastMessage) && now - lastShowTime < MIN_INTERVAL_MS) { // 冷却期间相同消息被忽略
            return;
        }

        Toast.makeText(context, message, duration).show();
        lastMessage = message;
        lastShowTime = now;
    }
}
