/*
 * Compares the current IM user's extension value with the one last saved under
 * LocalRefreshDataTime. When they differ, it rechecks login on a background thread and, if that
 * succeeds, saves the new value and sends the refresh broadcast. The value is saved only after a
 * successful check, so a failed check is retried on the next call.
 */
package app.refresh;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import app.account.SessionState;
import app.login.LoginTask;
import app.util2.PrefStore;

public class RefreshTimeHelper {
	private static String refreshTimeKey = "LocalRefreshDataTime";

	public static void checkRefreshTime(final Context context) {
		// Returns quietly when there is no account, no IAT or no user info to compare.
		if (SessionState.account == null || SessionState.account.getIAT() == null) {
			return;
		}
		NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(SessionState.account.getIAT());
		if (user == null) {
			return;
		}
		refreshIfChanged(context, user.getExtension());
	}

	public static void refreshIfChanged(final Context context, final String extension) {
		// A null extension never equals the stored string, so each call then starts a new check
		// thread.
		if (!loadRefreshTime().equals(extension)) {
			new Thread(new Runnable() {
				public void run() {
					LoginTask task = new LoginTask();
					boolean checkTokenSuccess = task.checkLoginStatus(context, false);
					if (checkTokenSuccess) {
						saveRefreshTime(extension);
						new RefreshBroadcaster().sendRefreshBroadcast(context);
					};
				}
			}).start();
		}
	}

	public static String loadRefreshTime() {
		return PrefStore.getString(refreshTimeKey);
	}

	public static void saveRefreshTime(String refreshTime) {
		PrefStore.putString(refreshTimeKey, refreshTime);
	}

}
