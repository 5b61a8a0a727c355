// Stand-in for the NetEase push SDK's local scheduled notifications. Alarms are kept by tag:
// newAlarm (replaces one with the same tag), setAlarmTime (time zone id such as "GMT+8", null =
// the device's), setOnce (month as java.util.Calendar counts it, from 0), startAlarm. At its time
// (at once if the time has passed) a started alarm fires once on the main thread: its title,
// content and alias (the ext) reach the app's PushClientReceiver as a pushed message does.
package com.netease.pushclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.push.utils.NotifyMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
	private static final Map<String, Alarm> ALARMS = new HashMap<String, Alarm>();

	private static class Alarm implements Runnable {
		final String tag, title, content, alias;
		int hour = -1, minute, second, year = -1, month, day;
		String timeZone;
		long fireAt = -1;
		Handler handler;

		Alarm(String tag, String title, String content, String alias) {
			this.tag = tag;
			this.title = title;
			this.content = content;
			this.alias = alias;
		}

		public void run() {
			synchronized (NativePushManager.class) {
				if (ALARMS.get(tag) != this) return;
				ALARMS.remove(tag);
			}
			Context c = PushManager.context != null ? PushManager.context : currentApplication();
			if (c != null) PushServer.deliver(c, new NotifyMessage("alarm:" + tag + ":" + fireAt, title, content, alias));
		}
	}

	public static synchronized boolean newAlarm(String tag, String title, String content, String alias) {
		if (tag == null) return false;
		removeAlarm(tag);
		ALARMS.put(tag, new Alarm(tag, title, content, alias));
		return true;
	}

	public static synchronized boolean setAlarmTime(String tag, int hour, int minute, int second, String timeZone) {
		Alarm a = ALARMS.get(tag);
		if (a == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) return false;
		a.hour = hour;
		a.minute = minute;
		a.second = second;
		a.timeZone = timeZone;
		return true;
	}

	public static synchronized boolean setOnce(String tag, int year, int month, int day) {
		Alarm a = ALARMS.get(tag);
		if (a == null) return false;
		a.year = year;
		a.month = month;
		a.day = day;
		return true;
	}

	public static synchronized boolean startAlarm(String tag) {
		Alarm a = ALARMS.get(tag);
		if (a == null || a.hour < 0 || a.year < 0) return false;
		Calendar cal = Calendar.getInstance(a.timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(a.timeZone));
		cal.clear();
		cal.set(a.year, a.month, a.day, a.hour, a.minute, a.second);
		if (a.handler != null) a.handler.removeCallbacks(a);
		a.fireAt = cal.getTimeInMillis();
		a.handler = new Handler(Looper.getMainLooper());
		a.handler.postDelayed(a, Math.max(0, a.fireAt - System.currentTimeMillis()));
		return true;
	}

	public static synchronized boolean removeAlarm(String tag) {
		Alarm a = ALARMS.remove(tag);
		if (a != null && a.handler != null) a.handler.removeCallbacks(a);
		return a != null;
	}

	/** When the started alarm under tag fires (epoch ms), or -1 when there is none. */
	public static synchronized long getAlarmFireTime(String tag) {
		Alarm a = ALARMS.get(tag);
		return a == null ? -1 : a.fireAt;
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
