/*
 * Turns epoch timestamps, given mostly in seconds, into date and time strings in the device's
 * default time zone, and offers a few checks against the current clock. Each formatter multiplies
 * seconds by 1000L so int inputs are widened to long before the product, and it returns the raw
 * millisecond count as text when that value is negative. Relative-time text and the year-month
 * pattern come from string resources fetched through the application instance.
 */
package app.util;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;

import java.util.Calendar;
import java.util.TimeZone;

public class DateFormats {
    public static int secondsPerDay = 24 * 60 * 60;

    public static String formatDateUnderscore(long timeInSec) {
        // A negative input skips formatting; for example, -5 seconds returns the string -5000,
        // which is in milliseconds rather than seconds.
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%tY_%tm_%td", cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String formatDateTimeDash(int timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            // Every conversion uses argument index 1, so only the first calendar is read and the
            // extra ones are ignored.
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", cal, cal, cal, cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String formatDateTimeMinute(long timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            // Two spaces separate the date from the hours and minutes, and seconds are left out.
            return String.format("%tY-%tm-%td  %tH:%tM", cal, cal, cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String formatDateTimeSlash(int timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal, cal, cal, cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String formatDateSlash(int timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%tY/%tm/%td", cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    /**
     * @param milliSec The duration time specified in milli second.
     * @return A formated string of a mm:ss time expression.
     */
    static public String formatDuration(long milliSec) {
        // Integer division drops leftover milliseconds; for example, 125500 ms gives 125 s, then 2
        // minutes and 5 seconds, printed as 02:05. Minutes are not capped, so 3600000 ms prints as
        // 60:00.
        long sec = milliSec / 1000;
        int m = (int) (sec / 60);
        int s = (int) (sec % 60);
        return String.format("%02d:%02d", m, s);
    }

    static public String formatDateDash(long timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%tY-%tm-%td", cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    static public String formatDateSlashFromLong(long timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%tY/%tm/%td", cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String currentDateTime() {
        // Reads the current clock in milliseconds, so unlike the other formatters there is no
        // seconds-to-milliseconds step.
        long timeMilli = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeMilli >= 0L) {
            cal.setTimeInMillis(timeMilli);
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", cal, cal, cal, cal, cal, cal);
        }
        return Long.toString(timeMilli);
    }

    public static boolean isRecent(int createdAt) {
        int nowInSec = (int) (System.currentTimeMillis() / 1000L);
        // The absolute difference means timestamps up to 300 seconds in the future also count as
        // recent.
        return Math.abs(nowInSec - createdAt) <= 60 * 5;
    }

    public static String formatDateDashFromInt(int timeInSec) {
        long timeInMilli = timeInSec * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            return String.format("%tY-%tm-%td", cal, cal, cal);
        }
        return Long.toString(timeInMilli);
    }

    public static String currentYearMonth() {
        long timeInMilli = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        if (timeInMilli >= 0L) {
            cal.setTimeInMillis(timeInMilli);
            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, so this is the previous month;
            // January rolls back to December of the previous year.
            int month = cal.get(Calendar.MONTH);
            if (month == 0) {
                month = 12;
                year = year - 1;
            }
            // The resource pattern receives the year and then the month as its two arguments.
            return String.format(MyApp.getInstance().getResources().getString(R.string.date_format_year_month), year, month);
        }
        return Long.toString(timeInMilli);
    }

    public static String formatRelativeTime(int createdAt) {
        // Elapsed time is taken in whole minutes, truncated, and anything under a minute is shown
        // as 1 so the text never says zero. For example, 90 minutes fails the first test, becomes
        // 1 after division by 60, and reads as one hour ago; 24 hours or more falls back to a
        // month-day string.
        int diff = (int) ((System.currentTimeMillis() - createdAt * 1000L) / 1000L / 60L);
        String src;
        if (diff < 60) {
            if (diff == 0) diff = 1;
            src = diff + MyApp.getInstance().getResources().getString(R.string.minute_ago);
        } else if ((diff = diff / 60) < 24) {
            src = diff + MyApp.getInstance().getResources().getString(R.string.hour_ago);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            if ((createdAt * 1000L) >= 0L) {
                cal.setTimeInMillis((createdAt * 1000L));
                src = String.format("%tm-%td", cal, cal);
            } else {
                src = Long.toString((createdAt * 1000L));
            }
        }
        return src;
    }

    /**
     * Counts the days until a future timestamp, rounding any partial day up; past or current
     * timestamps give 0.
     */
    public static int daysUntil(int createdAt) {
        int nowInSec = (int) (System.currentTimeMillis() / 1000L);
        int diffOfSecs = createdAt - nowInSec;
        if (diffOfSecs <= 0) {
            return 0;
        }
        if (diffOfSecs < DateFormats.secondsPerDay) {
            return 1;
        }
        // For example, 90000 seconds ahead gives 1 whole day with 3600 seconds left over, so the
        // result is 2; exactly 86400 seconds gives 1 with no remainder.
        int days = diffOfSecs / DateFormats.secondsPerDay;
        int restInDays = diffOfSecs - days * DateFormats.secondsPerDay;
        if (restInDays > 0) {
            days = days + 1;
        }
        return days;
    }

}
