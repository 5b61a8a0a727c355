// Stand-in for the NetEase push SDK's receiver base. It is a BroadcastReceiver: a new device id
// reaches onGetNewDevId, a message reaches onReceiveNotifyMessage, whose default shows it as a
// status-bar notification (unless the app is on front, see setForceShowMsgOnFront); tapping it
// opens the app's launcher activity with the message on the intent (NotifyMessage.getFrom).
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.netease.push.utils.NotifyMessage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PushClientReceiver extends BroadcastReceiver {
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
	public static final String ACTION_RECEIVE_MSG = "com.netease.pushclient.action.RECEIVE_MSG";
	public static final String EXTRA_DEVID = "com.netease.pushclient.devId";
	private static final Set<String> SEEN = Collections.synchronizedSet(new LinkedHashSet<String>());
	private boolean forceShowMsgOnFront;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NEW_DEVID.equals(intent.getAction())) {
			onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
		} else if (ACTION_RECEIVE_MSG.equals(intent.getAction())) {
			NotifyMessage m = NotifyMessage.getFrom(intent);
			if (m != null && (!SEEN.add(m.getId()) && PushManager.repeatProtect)) return;
			if (m != null) onReceiveNotifyMessage(context, m);
		}
	}

	public void onGetNewDevId(Context context, String devId) {}

	public void setForceShowMsgOnFront(boolean force) { forceShowMsgOnFront = force; }

	public void onReceiveNotifyMessage(Context context, NotifyMessage m) {
		if (!forceShowMsgOnFront && isOnFront(context)) return;
		String pkg = context.getPackageName();
		Intent open = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (open == null) open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int id = m.getId().hashCode();
		PendingIntent tap = PendingIntent.getActivity(context, id, m.putTo(open), PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, "push");
		} else {
			b = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(m.getTitle())
				.setContentText(m.getMsg()).setAutoCancel(true).setContentIntent(tap)
				.setDefaults((PushManager.sound ? Notification.DEFAULT_SOUND : 0) | (PushManager.vibrate ? Notification.DEFAULT_VIBRATE : 0));
		nm.notify("push", id, b.build());
	}

	private static boolean isOnFront(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) return false;
		for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
			if (p.pid == Process.myPid()) return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}
}
