/*
 * Turns times into "yyyy-MM-dd" day strings and back in the US locale, and keeps meets in step
 * with the device calendar through the calendar content provider. Each event carries the meet's
 * link in its custom app URI column, so saveEvent and deleteEvent first look the event up by that
 * link and then update, insert or delete it. New events go to the first calendar the provider
 * lists, and eventValues builds the same set of columns for both insert and update.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Days as "yyyy-MM-dd" strings for the meet calendar, and meets written to the device calendar, each event found
 * again by the meet's link (kept as the event's app URI).
 */
public class CalendarUtils {
    private static final String TAG = "CalendarUtils";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    public static String formatDate(long time) {
        // The day is taken in the device's default time zone, so a time just after local midnight
        // already belongs to the new day.
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date(time));
    }

    /** The start of the day; null for text that is no day. */
    public static Date parseDate(String date) {
        try {
            // The format is lenient by default, so out-of-range fields roll over instead of
            // failing, and any text after a leading day is ignored.
            return new SimpleDateFormat(DAY_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Adds the meet to the device's first calendar. */
    public static void insertEvent(Context context, long begin, long end, String title, String description,
                                   String link, String rrule) {
        long calendarId = firstCalendarId(context);
        // A device with no calendar, or a failed calendar query, drops the event with only a
        // warning.
        if (calendarId == -1) {
            Log.w(TAG, "insertEvent(), no calendar on the device");
            return;
        }
        ContentValues values = eventValues(begin, end, title, description, link, rrule);
        // Only inserts set the calendar id, so an update keeps the event in the calendar it
        // already has.
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** Updates the meet's event (found by its link), or adds it when there is none. */
    public static void saveEvent(Context context, long begin, long end, String title, String description,
                                 String link, String rrule) {
        long eventId = queryEventId(context, link);
        // An unmatched link and a failed lookup both give -1, and so both lead to an insert.
        if (eventId == -1) {
            insertEvent(context, begin, end, title, description, link, rrule);
        } else {
            // When several events share the link, only the first one the query returned is
            // rewritten.
            context.getContentResolver().update(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                    eventValues(begin, end, title, description, link, rrule), null, null);
        }
    }

    public static void deleteEvent(Context context, String link) {
        long eventId = queryEventId(context, link);
        // Nothing happens when no event holds the link.
        if (eventId != -1) {
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        }
    }

    /** The id of the event holding this link, or -1. */
    public static long queryEventId(Context context, String link) {
        // The cursor is closed by try-with-resources on every path, including an early return.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.CUSTOM_APP_URI + "=?",
                new String[]{link}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "queryEventId()", e);
        }
        return -1;
    }

    private static long firstCalendarId(Context context) {
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // No sort order is given, so this is whichever calendar the provider lists first.
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "firstCalendarId()", e);
        }
        return -1;
    }

    private static ContentValues eventValues(long begin, long end, String title, String description, String link,
                                             String rrule) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CUSTOM_APP_URI, link);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Without a recurrence rule the event gets a fixed end time.
        if (TextUtils.isEmpty(rrule)) {
            values.put(CalendarContract.Events.DTEND, end);
        } else {
            // A repeating event has a duration instead of an end.
            values.put(CalendarContract.Events.RRULE, rrule);
            // The length in whole seconds: begin 0 and end 5400000 give "P5400S", and an end
            // before the begin gives "P0S".
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (end - begin) / 1000) + "S");
        }
        return values;
    }
}
