package app.recurrence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.PageState;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class RecurrenceTest {

    private static long utc(int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2026, Calendar.JANUARY, day, 10, 0);
        return c.getTimeInMillis();
    }

    /** A weekly Monday/Wednesday meet starting Monday 5 Jan lists on the next Wed, Mon and Wed. */
    @Test
    public void weeklyRuleListsOnItsDays() {
        PageState repeat = new PageState(PageState.TYPE_2, PageState.TYPE_4);
        repeat.setItems(Arrays.asList(KeyboardUtils.weekdayName(Calendar.MONDAY),
                KeyboardUtils.weekdayName(Calendar.WEDNESDAY)));
        RecurrenceConverter converter = new RecurrenceConverter();
        String key = converter.toKey(repeat);

        long[] days = new RecurrenceParser().getRecurrenceEvents("UTC", key, utc(5), utc(5), utc(18));
        assertArrayEquals(new long[]{utc(7), utc(12), utc(14)}, days);

        PageState back = converter.toViewObject(key);
        assertEquals(PageState.TYPE_2, back.getPage());
        assertEquals(repeat.getItems(), back.getItems());
        assertEquals(PageState.TYPE_4, back.getTotal());
    }

    /** A stored daily rule that ends on a date alone (UNTIL=20260131, as calendars write it) reads as ending then. */
    @Test
    public void ruleEndingOnADateReadsItsEnd() {
        PageState state = new RecurrenceConverter().toViewObject("FREQ=DAILY;UNTIL=20260131");
        assertEquals(PageState.TYPE_1, state.getPage());
        assertEquals(PageState.TYPE_5, state.getTotal());
    }
}
