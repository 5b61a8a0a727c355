/*
 * Keeps the IM session and its status-bar notifications in step with the app's login state.
 * reconnectIfNeeded logs into IM again with the stored account when the app is logged in but IM is
 * logged out or kicked, and in both that case and the already-logged-in case it then checks the
 * refresh time. applyNotificationConfig builds a config from an entrance class, icon and sound,
 * passes it to NIMClient and turns notifications on or off. clear cancels one posted notification
 * by id.
 */
package app.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;

import app.account.SessionState;
import app.auth.login.LoginManager;
import app.auth.login.LoginMessageCallback;
import app.auth.login.LoginSuccessCallback;
import app.refresh.RefreshTimeHelper;

public class NotificationHelper {
    private boolean enabled;
    /**
     * Created on the first getInstance call and shared after that; nothing here resets it.
     */
    public static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void reconnectIfNeeded(final Context context, LoginMessageCallback callback) {
        // Logs in again only when the app flag says logged in and IM reports UNLOGIN through
        // LoginManager or KICKOUT through NIMClient. A logged-out app, or any status other than
        // those and LOGINED, does nothing.
        if (SessionState.loginInfo.isLoggedIn() &&
                ((LoginManager.getInstance().getStatus() == StatusCode.UNLOGIN) || NIMClient.getStatus() == StatusCode.KICKOUT)) {
            // Uses the IAT and IP fields that LoginTask filled from the login response; the
            // refresh-time check waits for the success callback.
            LoginManager.getInstance().login2(SessionState.account.getIAT(),
                    SessionState.account.getIP(),
                    callback,
                    new LoginSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            RefreshTimeHelper.checkRefreshTime(context);
                        }
                    });
        } else if (SessionState.loginInfo.isLoggedIn() && LoginManager.getInstance().getStatus() == StatusCode.LOGINED) {
            // IM is already logged in, so the refresh-time check runs at once.
            RefreshTimeHelper.checkRefreshTime(context);
        }
    }

    /**
     * Copies the three arguments into a new StatusBarNotificationConfig and returns that config.
     */
    public StatusBarNotificationConfig buildNotificationConfig(Class notificationEntrance, int notificationSmallIconId, String notificationSound) {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        statusBarNotificationConfig.notificationEntrance = notificationEntrance;
        statusBarNotificationConfig.notificationSmallIconId = notificationSmallIconId;
        statusBarNotificationConfig.notificationSound = notificationSound;
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        return statusBarNotificationConfig;
    }

    /**
     * enabled is only a stored value; getEnabled and setEnabled do not change NIMClient state.
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Passes a freshly built config to NIMClient, then turns notifications on when flag is true
     * and off when it is false; the enabled field is left unchanged.
     */
    public void applyNotificationConfig(Class notificationEntrance, int notificationSmallIconId, String notificationSound, boolean flag) {
        NIMClient.updateStatusBarNotificationConfig(buildNotificationConfig(notificationEntrance, notificationSmallIconId, notificationSound));
        if (flag) {
            NIMClient.toggleNotification(true);
        } else {
            NIMClient.toggleNotification(false);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Removes the app's status-bar notification with this id.
     */
    public void clear(int id) {
        // Uses the application context held in SessionState, so that context must be set before
        // clear is called. Cancelling an id with no posted notification has no effect.
        NotificationManager manager = (NotificationManager) SessionState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
