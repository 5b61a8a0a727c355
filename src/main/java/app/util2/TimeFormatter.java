/*
 * Date and time helpers that parse and format with SimpleDateFormat in the default time zone. The
 * difference methods parse two strings and divide the millisecond gap down to days, minutes or
 * seconds. The format methods take either Unix seconds or milliseconds, as noted below, and
 * formatTime and hasDaysPassed compare local calendar days through dayIndex. The now* methods and
 * currentTime also store their last formatter, text and time in the static fields.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * These fields are written by the now* methods and currentTime on every call; nothing in this
     * class reads them back.
     */
    static SimpleDateFormat lastFormat;
    static long lastTime;
    static String lastText;

    /**
     * Returns end minus start in whole days, truncated toward zero, or -1 if either string fails
     * to parse. E.g. "2024-01-03 12:00" and "2024-01-01 18:00" are 42 hours apart, giving 1.
     */
    public static long daysBetween(String enddate, String startdate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(enddate);
            d2 = sdf.parse(startdate);
        } catch (Exception e) {
            return -1;
        }
        return (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);

    }

    public static long minutesBetween(String enddate, String firstdate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(enddate);
            d2 = sdf.parse(firstdate);
        } catch (Exception e) {
            return -1;
        }
        return (d1.getTime() - d2.getTime()) / (60 * 1000);

    }


    /**
     * Both strings need seconds; input in "yyyy-MM-dd HH:mm" form fails to parse and yields -1.
     */
    public static long secondsBetween(String enddate, String firstdate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(enddate);
            d2 = sdf.parse(firstdate);
        } catch (Exception e) {
            return -1;
        }
        return (d1.getTime() - d2.getTime()) / 1000;

    }

    /**
     * The argument is in seconds and is multiplied by 1000, whereas formatMillisChinese takes
     * milliseconds.
     */
    public static String formatDateTimeChinese(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        String timeText = sdf.format(new Date(timestamp * 1000));
        timeText = sdf.format(new Date(timestamp * 1000));
        return timeText;

    }

    public static String formatMillisChinese(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        String timeText = sdf.format(new Date(timestamp));
        timeText = sdf.format(new Date(timestamp));
        return timeText;

    }

    public static String formatDateChinese(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        String timeText = sdf.format(new Date(timestamp * 1000));
        timeText = sdf.format(new Date(timestamp * 1000));
        return timeText;
    }

    public static String formatIsoDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String timeText = sdf.format(new Date(timestamp * 1000));
        timeText = sdf.format(new Date(timestamp * 1000));
        return timeText;
    }

    public static String nowChineseString() {
        lastFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        lastText = lastFormat.format(new Date());
        return lastText;
    }

    public static long currentTime() {
        lastTime = new Date().getTime();
        return lastTime;
    }

    public static String nowWithSeconds() {
        lastFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        lastText = lastFormat.format(new Date());
        return lastText;
    }

    public static String nowMinutes() {
        lastFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        lastText = lastFormat.format(new Date());
        return lastText;
    }

    public static String today() {
        lastFormat = new SimpleDateFormat("yyyy-MM-dd");
        lastText = lastFormat.format(new Date());
        return lastText;
    }

    /**
     * Takes Unix seconds as a string and throws NumberFormatException if it is not numeric. A
     * timestamp from an earlier year is shown as a full date. Otherwise the elapsed time picks the
     * label: under 60 seconds, including future times, the first literal; under an hour, minutes
     * (150 s gives 2); under a day, hours (5400 s gives 1); otherwise month and day.
     */
    public static String timeAgo(String timestamp) {
        Date oldTime = new Date(Long.parseLong(timestamp) * 1000);
        Date todayTime = new Date(System.currentTimeMillis());
        long interval = todayTime.getTime() - oldTime.getTime();
        String time;
        SimpleDateFormat sdf = null;
        if (todayTime.getYear() > oldTime.getYear()) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            time = sdf.format(oldTime);
            return time;
        }
        long s = interval / 1000;

        if (s < 60) {
            time = "刚刚";
        } else if (s < 3600) //小于1小时
        {
            time = (interval / (1000 * 60)) + "分钟前";
        } else if (s < 86400) //小于1天
        {

            time = (interval / (1000 * 60 * 60)) + "小时前";
        } else if (s < (86400 * 365) && s >= 86400) {
            sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
            time = sdf.format(oldTime);

        } else {

            time = "刚刚";
        }
        return time;
    }

    /**
     * 聊天时间标签（毫秒时间戳）：今天 "HH:mm"，昨天 "昨天"，今年 "M月d日"，更早 "yyyy年M月d日"；
     * brief 为 false 时昨天及更早的也带上 " HH:mm"
     */
    public static String formatTime(long millis, boolean brief) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        // Comparing day indices rather than elapsed time makes 23:50 yesterday and 00:10 today
        // exactly one day apart.
        long days = dayIndex(now) - dayIndex(then);
        String day;
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            day = "昨天";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.getDefault()).format(new Date(millis));
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(new Date(millis));
        }
        return brief ? day : day + " " + hm;
    }

    /**
     * 从 sinceMillis 那天到今天是否已过了至少 days 个自然日（sinceMillis 为负时算已过）
     */
    public static boolean hasDaysPassed(int days, long sinceMillis) {
        if (sinceMillis < 0) {
            return true;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(sinceMillis);
        // Counts calendar days, not 24-hour spans: with days set to 1, a time at 23:00 yesterday
        // already counts as passed at 00:01 today.
        return dayIndex(Calendar.getInstance()) - dayIndex(then) >= days;
    }

    /**
     * Shifts UTC milliseconds by the zone and DST offsets into local wall-clock time before
     * dividing by a day, so the index changes at local midnight. E.g. at UTC+8, 01:00 local is
     * 17:00 UTC on the previous date, and adding 8 hours places it in the correct local day.
     */
    private static long dayIndex(Calendar c) {
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24L * 3600 * 1000);
    }

}
