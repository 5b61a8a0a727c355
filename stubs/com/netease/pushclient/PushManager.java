// Stand-in for the NetEase push SDK's client manager. init() answers onInitSuccess on the main
// thread; startService() registers: the device id is kept in SharedPreferences (made once) and
// handed to the app's PushClientReceiver by a broadcast, as Android delivers it. Messages are
// pushed by a run or test through PushServer.send. The manifest must declare the app's receiver
// with PushClientReceiver.ACTION_NEW_DEVID and ACTION_RECEIVE_MSG in its intent filter.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String msg);
	}

	static Context context;
	static volatile boolean sound = true, vibrate = true, repeatProtect = false;
	private static int mode;
	private static String devId;

	public static void init(Context ctx, final PushManagerCallback callback) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { if (callback != null) callback.onInitSuccess(); }
		});
	}

	public static void setNiepushMode(int m) { mode = m; }

	public static void startService() {
		if (context == null) return;
		SharedPreferences prefs = context.getSharedPreferences("netease_push", Context.MODE_PRIVATE);
		devId = prefs.getString("devId", null);
		if (devId == null) {
			devId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("devId", devId).apply();
		}
		context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(context.getPackageName())
				.putExtra(PushClientReceiver.EXTRA_DEVID, devId));
	}

	public static void enableSound(boolean enabled) { sound = enabled; }

	public static void enableVibrate(boolean enabled) { vibrate = enabled; }

	public static void enableRepeatProtect(boolean enabled) { repeatProtect = enabled; }

	/** The registered device id, or null before startService(). */
	public static String getDevId() { return devId; }
}
