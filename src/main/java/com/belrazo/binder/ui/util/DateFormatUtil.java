package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts of the lists, chats and to-dos, in the device's locale.
 */
public final class DateFormatUtil {
    private DateFormatUtil() {
    }

    /**
     * The time for today's moments, the date and time for older ones.
     */
    public static String formatTime(long time) {
        if (DateUtils.isToday(time)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDate(long time) {
        return formatDate(time, false);
    }

    public static String formatDate(long time, boolean showTime) {
        DateFormat format = showTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(new Date(time));
    }

    /**
     * Now, as a suffix for the names of files the user creates ("20240131_154500").
     */
    public static String getCurrentDateTime(Context context) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * The local day of a time as "yyyyMMdd", for telling days apart.
     */
    public static String toDateKey(long time) {
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date(time));
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isOverdue(long dueTime) {
        return dueTime > 0 && dueTime < System.currentTimeMillis();
    }
}
