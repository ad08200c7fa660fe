package app.recurrence;

import android.text.TextUtils;

import c.g.e.d.b_2;
import c.g.e.d.c_2;
import c.g.e.d.d_2;
import c.g.e.d.f_2;
import c.g.e.d.l;
import c.g.e.d.p;
import c.g.e.d.q;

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

/**
 * Converts between a PageState and an RRULE string without the "RRULE:" prefix, the form toKey
 * returns and toViewObject accepts.
 */
public class RecurrenceConverter implements ViewObjectConverter {

    /**
     * Each name becomes a q with first argument 0. Names not matching weekdayName(1..7) become
     * p.SU.
     */
    private List<q> parseWeekdays(List<String> items) {
        List<q> weekdays = new ArrayList<q>();
        for (String item : items) {
            weekdays.add(new q(0, parseWeekday(item)));
        }
        return weekdays;
    }

    /**
     * A null list gives an empty list, and null entries are skipped. Unmatched constants fall back
     * to weekdayName(1), the same name p.SU maps to.
     */
    private List<String> formatWeekdays(List<q> weekdays) {
        List<String> items = new ArrayList<String>();
        if (weekdays == null) {
            return items;
        }
        for (q day : weekdays) {
            if (day == null) {
                continue;
            }
            if (p.SU == day.b) {
                items.add(KeyboardUtils.weekdayName(1));
            } else if (p.MO == day.b) {
                items.add(KeyboardUtils.weekdayName(2));
            } else if (p.TU == day.b) {
                items.add(KeyboardUtils.weekdayName(3));
            } else if (p.WE == day.b) {
                items.add(KeyboardUtils.weekdayName(4));
            } else if (p.TH == day.b) {
                items.add(KeyboardUtils.weekdayName(5));
            } else if (p.FR == day.b) {
                items.add(KeyboardUtils.weekdayName(6));
            } else if (p.SA == day.b) {
                items.add(KeyboardUtils.weekdayName(7));
            } else {
                items.add(KeyboardUtils.weekdayName(1));
            }
        }
        return items;
    }

    @Override
    public String toKey(PageState viewObject) {
        // Null or REPEAT_NONE yields the empty key, which toViewObject reads back as REPEAT_NONE.
        if (viewObject == null || viewObject.getPage() == PageState.REPEAT_NONE) {
            return "";
        }

        l rule = buildRule(viewObject);

        // The prefix is dropped so keys stay bare; toViewObject puts it back before parsing.
        return rule.b().replace("RRULE:", "");
    }

    @Override
    public PageState toViewObject(String key) {
        // The defaults stand if the key is empty, if parsing fails, or if the frequency is none of
        // the three handled. A failure part way keeps the fields already set.
        PageState viewObject = new PageState(PageState.REPEAT_NONE, PageState.END_NEVER);
        if (TextUtils.isEmpty(key)) {
            viewObject.setPage(PageState.REPEAT_NONE);
        } else {
            try {
                String icalString = key;

                if (!icalString.contains("RRULE:")) {
                    icalString = "RRULE:" + icalString;
                }

                l rule = new l(icalString);
                // Items stay null for DAILY; only WEEKLY and MONTHLY fill them, and MONTHLY sets
                // no size.
                viewObject.setItems(null);
                f_2 freq = rule.n();
                if (freq == f_2.DAILY) {
                    viewObject.setPage(PageState.REPEAT_DAILY);
                    viewObject.setSize(rule.o());
                } else if (freq == f_2.WEEKLY) {
                    viewObject.setPage(PageState.REPEAT_WEEKLY);
                    viewObject.setItems(formatWeekdays(rule.d()));
                    viewObject.setSize(rule.o());
                } else if (freq == f_2.MONTHLY) {
                    viewObject.setPage(PageState.REPEAT_MONTHLY);
                    viewObject.setItems(formatIntArray(rule.h()));
                }
                b_2 endDate = (b_2) rule.p();
                if (endDate != null) {

                    viewObject.setTotal(PageState.END_BY_DATE);
                    // The end fields are read into a calendar in the default zone. With a raw
                    // offset of +28,800,000 ms, the stored Date is 8 hours after that local time.
                    // buildRule subtracts the same amount, so the fields round-trip. The raw
                    // offset ignores daylight saving, so both directions always cancel.
                    Calendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, endDate.n());
                    calendar.set(Calendar.MONTH, endDate.l() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, endDate.j());
                    calendar.set(Calendar.HOUR_OF_DAY, endDate.q());
                    calendar.set(Calendar.MINUTE, endDate.m());
                    calendar.set(Calendar.SECOND, endDate.p());
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The end date is stored shifted by the default zone's raw offset
                    viewObject.setDate(new Date(calendar.getTimeInMillis() + TimeZone.getDefault().getRawOffset()));
                } else {
                    viewObject.setTotal(PageState.END_NEVER);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return viewObject;
    }

    /**
     * This is the reverse of formatWeekdays: index 1 is SU through 7 for SA, and unknown names
     * give p.SU.
     */
    private p parseWeekday(String value) {
        if (KeyboardUtils.weekdayName(1).equals(value)) {
            return p.SU;
        } else if (KeyboardUtils.weekdayName(2).equals(value)) {
            return p.MO;
        } else if (KeyboardUtils.weekdayName(3).equals(value)) {
            return p.TU;
        } else if (KeyboardUtils.weekdayName(4).equals(value)) {
            return p.WE;
        } else if (KeyboardUtils.weekdayName(5).equals(value)) {
            return p.TH;
        } else if (KeyboardUtils.weekdayName(6).equals(value)) {
            return p.FR;
        } else if (KeyboardUtils.weekdayName(7).equals(value)) {
            return p.SA;
        } else {
            return p.SU;
        }
    }

    private l buildRule(PageState viewObject) {
        l rule = new l();
        rule.a(p.SU);
        if (viewObject.getPage() == PageState.REPEAT_DAILY) {
            rule.a(f_2.DAILY);
            rule.b(viewObject.getSize());
        } else if (viewObject.getPage() == PageState.REPEAT_WEEKLY) {
            rule.a(f_2.WEEKLY);
            rule.b(viewObject.getSize());
            rule.a(parseWeekdays(viewObject.getItems()));
        } else if (viewObject.getPage() == PageState.REPEAT_MONTHLY) {
            rule.a(f_2.MONTHLY);
            rule.d(parseIntArray(viewObject.getItems()));
        }
        // getDate must be non-null whenever total is END_BY_DATE.
        if (viewObject.getTotal() == PageState.END_BY_DATE) {
            Calendar calendar = new GregorianCalendar();
            // Undo the raw offset shift applied when the end date was read
            calendar.setTimeInMillis(viewObject.getDate().getTime() - TimeZone.getDefault().getRawOffset());
            rule.a(new c_2(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        } else {
            // Without END_BY_DATE the rule gets an explicit null end. The cast selects the d_2
            // overload.
            rule.a((d_2) null);
        }

        return rule;
    }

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

    /**
     * Every entry must parse as an int; otherwise NumberFormatException leaves toKey.
     */
    private int[] parseIntArray(List<String> list) {
        List<Integer> intList = new ArrayList<Integer>();
        for (String value : list) {
            intList.add(Integer.valueOf(value));
        }
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(intList.toArray(new Integer[intList.size()]));
    }
}
