package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.vo.DatedMeetItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * M3 then M1: a meet scheduled through the schedule presenter is listed by the meet tab's presenter
 * under its day; a meet ending before it starts is refused by the core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetScheduleListTest {

    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName());
            args.add(a);
            return null;
        });
    }

    private Object[] argsOf(String name) {
        return args.get(calls.lastIndexOf(name));
    }

    @Test
    public void scheduleThenList() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Sam", "schedule26");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);

        MeetPresenterImpl schedule = new MeetPresenterImpl();
        schedule.setStartTime(start.getTimeInMillis());
        schedule.attachView(recorder(MeetView.class));
        MeetInfo info = (MeetInfo) argsOf("showMeetInfo")[0];
        assertEquals(60 * 60 * 1000L, info.getEndDate().getTime() - info.getStartDate().getTime());
        info.setTopic("Planning");
        // the free plan's meets last at most 40 minutes
        info.setEndDate(new Date(info.getStartDate().getTime() + 30 * 60 * 1000L));

        calls.clear();
        args.clear();
        schedule.scheduleMeet(info, new ArrayList<>(), null, null);
        CoreTestSupport.idle();
        assertTrue(calls.toString(), calls.contains("onScheduleSuccess") && calls.contains("onClose"));

        calls.clear();
        args.clear();
        MeetListPresenterImpl list = new MeetListPresenterImpl();
        list.initialize(null);
        list.onViewCreate(recorder(MeetListView.class));
        CoreTestSupport.idle();
        assertEquals(7, argsOf("setCalendarDays")[1]);
        List<DatedMeetItem> meets = (List<DatedMeetItem>) argsOf("showMeetList")[0];
        assertEquals(1, meets.size());
        assertEquals("Planning", meets.get(0).getMeet().getName());
        assertEquals(CalendarUtils.formatDate(start.getTimeInMillis()), meets.get(0).getText());
        assertEquals(CalendarUtils.formatDate(new Date().getTime()),
                CalendarUtils.formatDate(list.getSelectedDate().getTime()));

        MeetInfo wrong = new MeetInfo();
        wrong.setTopic("Backwards");
        wrong.setStartDate(info.getEndDate());
        wrong.setEndDate(info.getStartDate());
        calls.clear();
        args.clear();
        schedule.scheduleMeet(wrong, new ArrayList<>(), null, null);
        CoreTestSupport.idle();
        assertTrue(calls.toString(), calls.contains("onMeetError"));
        assertEquals(400, argsOf("onMeetError")[0]);
        CoreTestSupport.stop();
    }
}
