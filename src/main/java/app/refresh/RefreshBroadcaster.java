/*
 * Sends an implicit broadcast carrying only refreshAction; receivers select it by that action
 * string.
 */
package app.refresh;

import android.content.Context;
import android.content.Intent;

public class RefreshBroadcaster {
	public static final String refreshAction = "ServiceHaveInfoNeedToRefreshBroadCast";

	public void sendRefreshBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction(refreshAction);
		context.sendBroadcast(intent);
	}
}
