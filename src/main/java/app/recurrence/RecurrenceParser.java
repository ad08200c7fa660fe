/*
 * Expands an RRULE into the occurrence times, in epoch milliseconds, that fall inside an inclusive
 * window. It uses the com.google.ical Joda-Time iterator, anchored at a start time in a named
 * zone. Any exception raised during the expansion is logged and gives an empty array.
 */
package app.recurrence;

import android.util.Log;

import com.belrazo.isdk.core.RecurrenceProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;

import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * A simple implementation of iCalendar RRULE Parser.
 */
public class RecurrenceParser implements RecurrenceProvider {

    @Override
    public long[] getRecurrenceEvents(String timeZone, String rrule, long dateTimeMillis, long minTimeMillis,
                                      long maxTimeMillis) {
        String icalString = rrule;

        // A null rrule throws here, before the try block, so the exception reaches the caller
        // instead of producing an empty array.
        if (!icalString.contains("RRULE:")) {
            icalString = "RRULE:" + icalString;
        }

        List<Long> times = new ArrayList<Long>();
        try {
            Date startDate = new Date(dateTimeMillis);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            cal.setTime(startDate);

            // The start is rebuilt from its fields in the target zone, down to the minute only, so
            // the seconds and milliseconds of dateTimeMillis are dropped from the anchor.
            ReadableDateTime dtStart = new DateTime(cal.get(Calendar.YEAR),
                    (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    DateTimeZone.forID(timeZone));

            Iterator<?> dates = DateTimeIteratorFactory.createDateTimeIterable(icalString, dtStart, DateTimeZone.forID(timeZone), true).iterator();

            // Occurrences arrive in ascending order, so earlier ones are skipped and the loop
            // stops at the first occurrence past maxTimeMillis.
            while (dates.hasNext()) {
                long time = ((DateTime) dates.next()).getMillis();
                if (time >= minTimeMillis && time <= maxTimeMillis) {
                    times.add(time);
                } else if (time > maxTimeMillis) {
                    break;
                }
            }

            // The start occurrence itself is not reported
            times.remove(Long.valueOf(dtStart.getMillis()));

            long[] result = new long[times.size()];
            for (int i = 0; i < times.size(); i++) {
                result[i] = times.get(i);
            }

            return result;
        } catch (Exception e) {
            // An unrecognized zone id makes DateTimeZone.forID throw IllegalArgumentException,
            // which also ends up here.
            Log.w("IcalParserImpl", "parse()", e);
            return new long[]{};
        }
    }
}
