/*
 * Turns a span of milliseconds into text in hours, minutes and optional seconds. The instance form
 * measures from a fixed reference date, and the static form formats a given length without
 * seconds.
 */
package util.time.format;

import android.content.Context;

import java.util.Date;

/**
 * A length of time as text ("1 hour 5 minutes", "40 minutes"): the time from a reference date to
 * a given date, or a number of milliseconds.
 */
public class DurationFormatter {
    private final Date reference;
    private final boolean withSeconds;

    public DurationFormatter(Date reference, boolean withSeconds) {
        this.reference = reference;
        this.withSeconds = withSeconds;
    }

    public String format(Date date) {
        // abs gives the same result whether date is before or after the reference.
        return text(Math.abs(date.getTime() - reference.getTime()), withSeconds);
    }

    public static String format(Context context, long durationMillis) {
        return text(durationMillis, false);
    }

    private static String text(long millis, boolean withSeconds) {
        // Integer division drops leftover milliseconds, so 59,999 ms counts as 59 seconds.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(hours == 1 ? " hour" : " hours");
        }
        // Minutes are written when they are nonzero, or as the only unit when there are no hours
        // and no seconds. Without seconds, 30,000 ms gives "0 minutes", 3,900,000 gives "1 hour 5
        // minutes" and 3,600,000 gives "1 hour".
        if (minutes > 0 || (hours == 0 && !withSeconds)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        }
        if (withSeconds) {
            long s = seconds % 60;
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s).append(s == 1 ? " second" : " seconds");
        }
        return sb.toString();
    }
}
