/*
 * Reports this device's push id to the server at most once a day and keeps the outcome in
 * preferences. bindDevice checks the system-message setting, a usable device id and the bandTime
 * stamp, then calls shouldNotify. That method hashes the device id, sends it with the push id and
 * category, and stores "ok" or "error" under bandRlt, which isBandOk reads back. initPush starts
 * the push service once PushManager reports a successful init.
 */
package com.netease.hearthstoneapp.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.hearthstoneapp.settings.NotificationSettings;
import com.netease.pushclient.PushManager;

import app.push.PushConstants;
import app.push.PushSettings;
import app.util2.DeviceIdUtils;
import app.util2.Md5Util;
import app.util2.PrefStore;
import app.net.api.UserApi;

import app.util2.TimeFormatter;

public class PushBandHelper extends PushSettings {

	@Override
	public boolean shouldNotify(Context context, String category,
			String devIdString) {
		String token = DeviceIdUtils.getDeviceId(context);
		// The raw device id is not sent; it is MD5-hashed and then salted and hashed again.
		token = Md5Util.md5WithSalt(Md5Util.md5Hex(token), "SALT_PLACEHOLDER");

		String respons = UserApi.reportPushStatus(token,devIdString, category);

		// Any response containing "ok" anywhere counts as success; a null or any other response is
		// saved as "error".
		if (respons != null && respons.contains("ok")) {
			saveBandResult("ok");
			return true;
		} else {
			saveBandResult("error");
			return false;
		}
	}

    public void bindDevice(Context context) {

        if (NotificationSettings.isSysMsgNotificationOn()) {
            String deviceID = PushConstants.defaultValue;
            // A null id or "-1" means no push id has been issued yet, so nothing is reported.
            if (deviceID != null && !deviceID.equals("-1")) {
                String timefile = PrefStore.getString("bandTime");

                // Long.parseLong throws if the stored bandTime is not numeric.
                if (TimeFormatter.hasDaysPassed(1, Long.parseLong(timefile))) {
                    boolean isOk = new PushBandHelper().shouldNotify(context, "1", deviceID);
                    if (isOk) {
                        // The stamp is written only on success, so a failed report is retried on
                        // the next call instead of a day later.
                        PrefStore.putString("bandTime", "" + TimeFormatter.currentTime());
                    }
                }
            }
        }
    }

	public boolean isBandOk () {
		if ("ok".endsWith(PrefStore.getString("bandRlt"))) {
			return true;
		} else {
			return false;
		}
	}

	public void  saveBandResult (String value) {
		PrefStore.putString("bandRlt", value);
	}

	public void  initPush (Activity activity) {

        // Service start, sound and vibration are set only in the success callback; a failed init
        // leaves push unstarted.
        PushManager.init(activity, new PushManager.PushManagerCallback() {
            @Override
            public void onInitSuccess() {
                PushManager.setNiepushMode(1);
                PushManager.startService();
                PushManager.enableSound(true);
                PushManager.enableVibrate(true);
                Log.v("tags", "NGPush_DevId=" + PushManager.getDevId());
            }

            @Override
            public void onInitFailed(String msg) {
            }
        });
    }
}
