/*
 * Reports whether the user currently allows this app's notifications, by asking
 * NotificationManagerCompat; there is a single static call and no state.
 */
package vendor.update.core.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtil {

    /**
     * 应用通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
