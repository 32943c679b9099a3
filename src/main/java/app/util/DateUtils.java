/*
 * Formats dates, times and durations for display, and compares two dates by calendar day. The time
 * and date methods both go through format, which sets the locale-aware formatter's zone before
 * formatting.
 */
package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static boolean isSameDay(Date a, Date b) {
        // Both calendars use the default zone, so two instants count as the same day by local
        // date, not by UTC.
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** The time of day in the given zone, or the default zone when zone is null. */
    public static String formatTime(Context context, Date date, TimeZone zone) {
        return format(android.text.format.DateFormat.getTimeFormat(context), date, zone);
    }

    /** The date in the given zone, or the default zone when zone is null. */
    public static String formatDate(Context context, Date date, TimeZone zone) {
        return format(android.text.format.DateFormat.getDateFormat(context), date, zone);
    }

    /**
     * The formatter comes from the system, following the user's locale and 12/24-hour setting;
     * only its zone is changed here.
     */
    private static String format(DateFormat format, Date date, TimeZone zone) {
        format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        return format.format(date);
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        // Converts to whole seconds, rounding down. 3,599,999 ms gives 59:59, 3,600,000 ms gives
        // 1:00:00, and 65,000 ms gives 1:05, because minutes are not padded below an hour.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
