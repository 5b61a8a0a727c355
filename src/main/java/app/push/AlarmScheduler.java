/*
 * Schedules one-time local alarms through NativePushManager in a fixed order: create the alarm
 * under a tag, set its time of day, pin it to one date with setOnce, then start it. Each checked
 * step must succeed before the next. A failing step logs an error and abandons the rest, leaving
 * an alarm that is created but not started. The two entry points differ only in where the date
 * comes from and which zone string is passed.
 */
package app.push;

import android.util.Log;

import com.netease.pushclient.NativePushManager;

import java.util.Calendar;

public class AlarmScheduler {
    public static void scheduleAlarm(int year, int month, int day, int hour,
                                     int minute, int second, String title, String content,
                                     String alia, String TAG) {
        // These calls only log; the date fields are passed on unchanged, so month must follow
        // whatever convention setOnce expects.
        Log.d("NGPush_", "nativePushSample");
        Log.d("NGPush_", "year:" + year);
        Log.d("NGPush_", "month:" + month);
        Log.d("NGPush_", "day:" + day);
        Log.d("NGPush_", "hour:" + hour);
        Log.d("NGPush_", "min:" + minute);
        Log.d("NGPush_", "sec:" + second);

        if (!NativePushManager.newAlarm(TAG, title, content, alia)) {
            Log.e("NGPush_", "nativePushSample newAlarm err");
            return;
        }

        // The time of day is given with the zone string "GMT+8", whatever the device's own zone
        // is.
        if (!NativePushManager.setAlarmTime(TAG, hour, minute, second, "GMT+8")) {
            Log.e("NGPush_", "nativePushSample setAlarmTime err");
            return;
        }
        NativePushManager.setOnce(TAG, year, month, day);
        if (!NativePushManager.startAlarm(TAG)) {
            Log.e("NGPush_", "nativePushSample startAlarm err");
            return;
        }
    }

    public static void scheduleAlarmAt(String tag, String title, String content, String alia, long time) {
        Calendar cal = Calendar.getInstance();
        // The fields are read in the device's default time zone, and Calendar.MONTH is zero-based,
        // so a time in March yields month 2. setAlarmTime then receives null instead of a zone
        // string.
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        if (!NativePushManager.newAlarm(tag, title, content, alia)) {
            Log.e("NGPush_", "nativePushSample newAlarm err");
            return;
        }
        if (!NativePushManager.setAlarmTime(tag, hour, minute, second, null)) {
            Log.e("NGPush_", "nativePushSample setAlarmTime err");
            return;
        }
        NativePushManager.setOnce(tag, year, month, day);
        if (!NativePushManager.startAlarm(tag)) {
            Log.e("NGPush_", "nativePushSample startAlarm err");
            return;
        }
    }
}
