/*
 * Static date helpers built on SimpleDateFormat and Calendar in the default time zone. They format
 * dates, count months or days between compact date strings, render durations and compute day
 * boundaries. The boundary methods chain: the "yesterday" and "previous day" variants take a start
 * or end of day from todayStart, todayEnd, dayStartOf or dayEndOf and step back one calendar day.
 * Every call creates its own formatter, so no formatter is shared between calls.
 */
package app.util2;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * The formatter is built with the default locale, so the result follows whatever pattern the
     * caller passes.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat chinesedf = new SimpleDateFormat(format);
        String fmdate = chinesedf.format(date);
        return fmdate;
    }

    /**
     * Counts periods from startDate to endDate, both inclusive, then subtracts one. Type 1 parses
     * "yyyyMM" and counts months: "202401" to "202403" steps through three months, giving 2. Any
     * other type parses "yyyyMMdd" and counts days. Type 2 turns that day count into whole years:
     * "20230101" to "20240101" is 366 inclusive days, giving 365/365 = 1. A null endDate means
     * today.
     */
    public static int countPeriods(String startDate, String endDate, int type) {
        int count = 0;
        String part = type == 1 ? "yyyyMM" : "yyyyMMdd";
        endDate = endDate == null ? todayString() : endDate;
        SimpleDateFormat sdf = new SimpleDateFormat(part);
        Calendar startDates = Calendar.getInstance();
        Calendar endDates = Calendar.getInstance();
        Date start;
        Date end;
        try {
            start = sdf.parse(startDate);
            end = sdf.parse(endDate);
            startDates.setTime(start);
            endDates.setTime(end);
        } catch (Exception e) {
            System.out.println("wrong occured");
        }
        // Steps the start forward one unit until it passes the end. A start after the end runs
        // zero iterations, so the result is -1, or 0 for type 2 because the integer division
        // truncates toward zero.
        while (!startDates.after(endDates)) {
            count++;
            if (type == 1) {
                startDates.add(Calendar.MONTH, 1);
            } else {
                startDates.add(Calendar.DATE, 1);
            }
        }

        count = type == 2 ? ((count - 1) / 365) : count - 1;
        return count;
    }

    /**
     * Shows only the largest nonzero unit: whole days alone, else hours with minutes, else
     * minutes, else seconds. E.g. 3,720,000 ms gives 1 hour 2 minutes, while 90,061,000 ms shows
     * only 1 day.
     */
    public static String formatElapsed(long milliseconds) {

        String ret = "";
        long inSeconds;
        long inMinutes;
        long inHours;
        long inDays;
        inDays = milliseconds / (24 * 60 * 60 * 1000);
        inHours = (milliseconds % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        inMinutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);
        inSeconds = (milliseconds % (60 * 1000)) / 1000;
        if (inDays > 0) {
            ret = inDays + "天";
        } else {
            if (inHours > 0) {
                ret = inHours + "小时" + inMinutes + "分钟";

            } else {
                if (inMinutes > 0) {
                    ret = inMinutes + "分钟";
                } else {
                    ret = inSeconds + "秒";
                }

            }

        }

        return ret;

    }

    /**
     * Formats a second count as zero-padded HH:mm:ss; e.g. 3725 gives "01:02:05". Hours are not
     * wrapped at 24, so 90000 seconds gives "25:00:00".
     */
    public static String formatClock(int secnds) {

        int seconds = secnds;
        String ret = "";
        int inSeconds;
        int inMinutes;
        int inHours;
        inSeconds = seconds % 60;
        int min = (int) seconds / 60;
        inMinutes = min % 60;
        int hour = min / 60;
        inHours = hour;

        StringBuilder s = new StringBuilder();

        String hours = ((inHours >= 10) ? (inHours + "") : ("0" + inHours));
        s.append(hours + ":");
        String mins = ((inMinutes >= 10) ? (inMinutes + "") : ("0" + inMinutes)) + ":";
        s.append(mins);
        String secs = ((inSeconds >= 10) ?


                (inSeconds + "") : ("0" + inSeconds));
        s.append(secs);

        ret = s.toString();
        return ret;
    }

    /**
     * Starts from today's midnight and moves back one calendar day, letting Calendar handle month
     * and year boundaries.
     */
    public static Date yesterdayStart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayStart());
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static Date yesterdayStartOf(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dayStartOf(timestamp));
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static String todayString() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    public static String nowTimestamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    public static Date todayStart() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date dayStartOf(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Sets the time to 23:59:59 but keeps the current millisecond field, so two calls can return
     * different millisecond values.
     */
    public static Date todayEnd() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    public static Date dayEndOf(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    public static Date yesterdayEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayEnd());
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static Date previousDayEndOf(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dayEndOf(timestamp));
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Calendar clamps the day when the previous month is shorter; e.g. March 31 becomes the last
     * day of February.
     */
    public static String formatPreviousMonth(Date currentDate, SimpleDateFormat sdf) {
        Calendar previous = Calendar.getInstance();
        previous.setTime(currentDate);
        previous.add(Calendar.MONTH, -1);
        return sdf.format(previous.getTime());
    }

    /**
     * Maps "01" through "12" to strings built from fixed char codes; "11" and "12" join the "10"
     * code with the "01" and "02" codes. Any other input, including an unpadded "1", gives an
     * empty string, and a null month throws.
     */
    public static String monthToChinese(String month) {

        if (month.equals("01")) {
            return (char) 19968 + "";
        }
        if (month.equals("02")) {
            return (char) 20108 + "";
        }
        if (month.equals("03"))

        {
            return (char) 19977 + "";
        }

        if (month.equals("04")) {
            return (char) 22235 + "";
        }
        if (month.equals("05")) {
            return (char) 20116 + "";
        }
        if (month.equals("06")) {
            return (char) 20845 + "";
        }
        if (month.equals("07")) {
            return (char) 19971 + "";
        }

        if (month.equals("08")) {
            return (char) 20843 + "";
        }
        if (month.equals("09")) {
            return (char) 20061 + "";
        }
        if (month.equals("10")) {
            return (char) 21313 + "";
        }
        if (month.equals("11")) {
            return (char) 21313 + "" + (char) 19968;
        }
        if (month.equals("12")) {
            return (char) 21313 + "" + (char) 20108;
        }

        return "";
    }
}
