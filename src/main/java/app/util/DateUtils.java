package app.util;

import android.text.format.DateFormat;

import com.appyet.context.ApplicationContext;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates and durations as the lists show them. */
public class DateUtils {
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static CharSequence formatTime(ApplicationContext context, Date date, TimeZone zone) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        format.setTimeZone(zone);
        return format.format(date);
    }

    public static CharSequence formatDate(ApplicationContext context, Date date, TimeZone zone) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        format.setTimeZone(zone);
        return format.format(date);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour up. */
    public static CharSequence formatDuration(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
