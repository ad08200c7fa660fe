/*
 * Converts between a PageState and an iCalendar RRULE string with its RRULE: prefix removed. Page
 * TYPE_1, TYPE_2 and TYPE_3 map to daily, weekly and monthly frequency. Size carries the interval,
 * items carry weekday names or month-day numbers, and total TYPE_5 with a date carries the UNTIL
 * end. toKey builds the rule through buildRule and toViewObject parses it back, while the weekday
 * and integer helpers translate the item lists in both directions.
 */
package app.recurrence;

import android.text.TextUtils;

import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

import com.belrazo.binder.ui.app.ViewObjectConverter;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.PageState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class RecurrenceConverter implements ViewObjectConverter {

    /**
     * Each name becomes a WeekdayNum with first argument 0. Names not matching weekdayName(1..7) become
     * Weekday.SU.
     */
    private List<WeekdayNum> parseWeekdays(List<String> items) {
        List<WeekdayNum> weekdays = new ArrayList<WeekdayNum>();
        // A null list throws NullPointerException here. An empty list gives an empty BYDAY list.
        for (String item : items) {
            weekdays.add(new WeekdayNum(0, parseWeekday(item)));
        }
        return weekdays;
    }

    /**
     * A null list gives an empty list, and null entries are skipped. Unmatched constants fall back
     * to weekdayName(1), the same name Weekday.SU maps to.
     */
    private List<String> formatWeekdays(List<WeekdayNum> weekdays) {
        List<String> items = new ArrayList<String>();
        if (weekdays == null) {
            return items;
        }
        for (WeekdayNum day : weekdays) {
            if (day == null) {
                continue;
            }
            if (Weekday.SU == day.wday) {
                items.add(KeyboardUtils.weekdayName(1));
            } else if (Weekday.MO == day.wday) {
                items.add(KeyboardUtils.weekdayName(2));
            } else if (Weekday.TU == day.wday) {
                items.add(KeyboardUtils.weekdayName(3));
            } else if (Weekday.WE == day.wday) {
                items.add(KeyboardUtils.weekdayName(4));
            } else if (Weekday.TH == day.wday) {
                items.add(KeyboardUtils.weekdayName(5));
            } else if (Weekday.FR == day.wday) {
                items.add(KeyboardUtils.weekdayName(6));
            } else if (Weekday.SA == day.wday) {
                items.add(KeyboardUtils.weekdayName(7));
            } else {
                items.add(KeyboardUtils.weekdayName(1));
            }
        }
        return items;
    }

    @Override
    public String toKey(PageState viewObject) {
        // A missing view object or page TYPE_0 means no recurrence. It is encoded as an empty
        // string, which toViewObject turns back into TYPE_0.
        if (viewObject == null || viewObject.getPage() == PageState.TYPE_0) {
            return "";
        }

        RRule rule = buildRule(viewObject);

        // Any RRULE: text in the toIcal output is removed, so the key holds the bare rule body.
        // toViewObject and RecurrenceParser both put the prefix back when it is missing.
        return rule.toIcal().replace("RRULE:", "");
    }

    @Override
    public PageState toViewObject(String key) {
        // Starts from a PageState built with TYPE_0 and TYPE_4. Fields set below overwrite these
        // values, and anything left unset keeps them, which is exactly what the caller gets when
        // the rule fails to parse.
        PageState viewObject = new PageState(PageState.TYPE_0, PageState.TYPE_4);
        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(key)) {
            viewObject.setPage(PageState.TYPE_0);
        } else {
            try {
                String icalString = key;

                // Keys made by toKey lack the prefix, so it is put back before parsing. A key that
                // already contains RRULE: anywhere is left unchanged.
                if (!icalString.contains("RRULE:")) {
                    icalString = "RRULE:" + icalString;
                }

                RRule rule = new RRule(icalString);
                // Items start out null, so daily rules and unhandled frequencies carry no list;
                // only the weekly and monthly branches fill it. Frequencies other than these three
                // leave the page as constructed.
                viewObject.setItems(null);
                Frequency freq = rule.getFreq();
                if (freq == Frequency.DAILY) {
                    viewObject.setPage(PageState.TYPE_1);
                    viewObject.setSize(rule.getInterval());
                } else if (freq == Frequency.WEEKLY) {
                    viewObject.setPage(PageState.TYPE_2);
                    viewObject.setItems(formatWeekdays(rule.getByDay()));
                    viewObject.setSize(rule.getInterval());
                } else if (freq == Frequency.MONTHLY) {
                    viewObject.setPage(PageState.TYPE_3);
                    // Monthly rules keep only the BYMONTHDAY numbers, as strings. The interval is
                    // not read, just as buildRule writes none for monthly rules.
                    viewObject.setItems(formatIntArray(rule.getByMonthDay()));
                }
                DateValue until = rule.getUntil();
                // UNTIL may be a date-only value. It is widened to midnight so the calendar code
                // below can read hour, minute and second from one type. A null UNTIL stays null
                // and leads to total TYPE_4.
                DateTimeValue endDate = until == null || until instanceof DateTimeValue ? (DateTimeValue) until
                        : new DateTimeValueImpl(until.year(), until.month(), until.day(), 0, 0, 0);
                if (endDate != null) {

                    // Example: with a default-zone raw offset of +2 hours, an UNTIL of 10:00 local
                    // becomes a Date two hours after that local instant. buildRule subtracts the
                    // same offset and reads the fields back in the same zone, so the pair
                    // round-trips as long as the default zone does not change. getRawOffset
                    // ignores daylight saving.
                    viewObject.setTotal(PageState.TYPE_5);
                    Calendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, endDate.year());
                    // RRule months run from 1 to 12, while Calendar months start at 0, so month 3
                    // is set as 2. Every field, milliseconds included, is set so that nothing from
                    // the current time, which new GregorianCalendar() starts with, is left over.
                    calendar.set(Calendar.MONTH, endDate.month() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, endDate.day());
                    calendar.set(Calendar.HOUR_OF_DAY, endDate.hour());
                    calendar.set(Calendar.MINUTE, endDate.minute());
                    calendar.set(Calendar.SECOND, endDate.second());
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The end date is stored shifted by the default zone's raw offset
                    viewObject.setDate(new Date(calendar.getTimeInMillis() + TimeZone.getDefault().getRawOffset()));
                } else {
                    viewObject.setTotal(PageState.TYPE_4);
                }
            } catch (ParseException e) {
                // Only parse failures are caught: the stack trace is printed, and the object as
                // constructed above is still returned.
                e.printStackTrace();
            }
        }

        return viewObject;
    }

    /**
     * This is the reverse of formatWeekdays: index 1 is SU through 7 for SA, and unknown names
     * give Weekday.SU.
     */
    private Weekday parseWeekday(String value) {
        // Matching uses exact string equality against the names KeyboardUtils produces, so a name
        // that differs in case or spacing falls through to SU.
        if (KeyboardUtils.weekdayName(1).equals(value)) {
            return Weekday.SU;
        } else if (KeyboardUtils.weekdayName(2).equals(value)) {
            return Weekday.MO;
        } else if (KeyboardUtils.weekdayName(3).equals(value)) {
            return Weekday.TU;
        } else if (KeyboardUtils.weekdayName(4).equals(value)) {
            return Weekday.WE;
        } else if (KeyboardUtils.weekdayName(5).equals(value)) {
            return Weekday.TH;
        } else if (KeyboardUtils.weekdayName(6).equals(value)) {
            return Weekday.FR;
        } else if (KeyboardUtils.weekdayName(7).equals(value)) {
            return Weekday.SA;
        } else {
            return Weekday.SU;
        }
    }

    private RRule buildRule(PageState viewObject) {
        RRule rule = new RRule();
        // The week start is always Sunday, whatever the items hold.
        rule.setWkSt(Weekday.SU);
        // Pages other than TYPE_1 to TYPE_3 leave the frequency unset. toKey never passes TYPE_0
        // here, because it returns early for that page.
        if (viewObject.getPage() == PageState.TYPE_1) {
            rule.setFreq(Frequency.DAILY);
            rule.setInterval(viewObject.getSize());
        } else if (viewObject.getPage() == PageState.TYPE_2) {
            rule.setFreq(Frequency.WEEKLY);
            rule.setInterval(viewObject.getSize());
            rule.setByDay(parseWeekdays(viewObject.getItems()));
        } else if (viewObject.getPage() == PageState.TYPE_3) {
            rule.setFreq(Frequency.MONTHLY);
            // Every item must parse as an integer. A non-numeric entry throws
            // NumberFormatException and a null list throws NullPointerException, and neither is
            // caught here or in toKey.
            rule.setByMonthDay(parseIntArray(viewObject.getItems()));
        }
        if (viewObject.getTotal() == PageState.TYPE_5) {
            // A TYPE_5 total needs a non-null date, because getDate is dereferenced without a
            // check.
            Calendar calendar = new GregorianCalendar();
            // Undo the raw offset shift applied when the end date was read
            calendar.setTimeInMillis(viewObject.getDate().getTime() - TimeZone.getDefault().getRawOffset());
            // Calendar months are 0-based, so 1 is added to give RRule's 1 to 12 months. The
            // fields are read in the default zone, which reverses the field setting done in
            // toViewObject.
            rule.setUntil(new DateTimeValueImpl(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        } else {
            // Without END_BY_DATE the rule gets an explicit null end. The cast selects the DateValue
            // overload.
            rule.setUntil((DateValue) null);
        }

        return rule;
    }

    /**
     * Null input gives an empty list. For example, {1, 15} becomes "1" and "15".
     */
    private List<String> formatIntArray(int[] values) {
        List<String> list = new ArrayList<String>();
        if (values == null) {
            return list;
        }
        for (int i = 0; i < values.length; i++) {
            list.add(String.valueOf(values[i]));
        }
        return list;
    }

    private int[] parseIntArray(List<String> list) {
        List<Integer> intList = new ArrayList<Integer>();
        for (String value : list) {
            intList.add(Integer.valueOf(value));
        }
        // For example, "1" and "15" become {1, 15}. The boxed Integer array is unboxed by
        // ArrayUtils.toPrimitive.
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(intList.toArray(new Integer[intList.size()]));
    }
}
