package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the screens from the launcher: the Meet tab's Schedule Meet, a start and an end picked in the
 * pickers, a weekly repeat on the start's weekday that ends a week later; a meet ending before it starts is not
 * scheduled; the scheduled one shows in the Meet tab's list under its topic, once on each of its two days, and its
 * row opens its details, where Edit Meet renames it (the details show the new topic; the times are kept);
 * the row's Start Meet starts it; Edit Meet's Delete deletes it and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetScreensTest {

    @Test
    public void scheduledWeeklyMeetIsListed() {
        CoreTestSupport.signUp("Lea", "orchid7k");
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CoreTestSupport.idle();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        CoreTestSupport.idle();
        ((ViewPager) home.get().findViewById(R.id.tabContent)).setCurrentItem(3);
        CoreTestSupport.idle();
        Fragment meets = null;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeetListFragment) meets = f;
        }
        meets.getView().findViewById(R.id.btn_right_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_schedule_meet).performClick();
        CoreTestSupport.idle();
        MXStackActivity schedule = CoreTestSupport.follow(MXStackActivity.class);
        ScheduleMeetFragment fragment = (ScheduleMeetFragment) schedule.getSupportFragmentManager()
                .findFragmentById(R.id.layout_stack);
        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText("Standup");
        ((BrandingSwitch) schedule.findViewById(R.id.switch_add_to_calendar)).setChecked(false);
        // starts in four days (another weekday than today) at 10:00
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 4);
        schedule.findViewById(R.id.layout_start_time).performClick();
        pick(schedule, day, 10, 0);
        long startTime = fragment.mMeetInfo.getStartDate().getTime();
        // an end before the start, as the end picker could set it: nothing is scheduled
        fragment.mMeetInfo.setEndDate(new Date(startTime - 60 * 1000L));
        schedule.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertFalse(schedule.isFinishing());
        // the free plan's meets last at most 40 minutes: a 30-minute meet
        schedule.findViewById(R.id.layout_end_time).performClick();
        pick(schedule, day, 10, 30);
        // a weekly repeat falls on the start's weekday
        schedule.findViewById(R.id.layout_repeat).performClick();
        MXStackActivity repeat = CoreTestSupport.follow(MXStackActivity.class);
        CoreTestSupport.tap(repeat, schedule.getString(R.string.home2_repeat_weekly));
        shadowOf(schedule).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        CoreTestSupport.idle();
        String weekday = DateFormatSymbols.getInstance().getWeekdays()[day.get(Calendar.DAY_OF_WEEK)];
        assertEquals(schedule.getString(R.string.Msg_meet_recurring_weekly_days, weekday),
                ((TextView) schedule.findViewById(R.id.tv_repeat)).getText().toString());
        // the repeat ends after its second time, a week later
        schedule.findViewById(R.id.layout_end_repeat).performClick();
        MXStackActivity end = CoreTestSupport.follow(MXStackActivity.class);
        CoreTestSupport.tap(end, end.getString(R.string.home2_repeat_end_on_date));
        Calendar until = (Calendar) day.clone();
        until.add(Calendar.DAY_OF_MONTH, 8);
        DatePickerDialog endDate = (DatePickerDialog) end.getFragmentManager().findFragmentByTag("Datepickerdialog");
        endDate.onDayOfMonthSelected(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        endDate.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(schedule).receiveResult(end.getIntent(), shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        CoreTestSupport.idle();
        schedule.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertTrue(schedule.isFinishing());

        home.pause().stop().restart().start().resume();
        CoreTestSupport.idle();
        RecyclerView list = meets.getView().findViewById(R.id.list_meet);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // each time is listed under its day
        assertEquals(2, list.getAdapter().getItemCount());
        Calendar second = (Calendar) day.clone();
        second.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(CalendarUtils.formatDate(second.getTimeInMillis()), ((MeetListAdapter) list.getAdapter()).getItem(1).getText());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_meet_title);
        assertEquals("Standup", title.getText().toString());

        // Its row opens the meet's details, which show its topic
        UserBoard meet = (UserBoard) list.getChildAt(0).getTag();
        list.getChildAt(0).performClick();
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!MXStackActivity.class.getName().equals(next.getComponent().getClassName()));
        ActivityController<MXStackActivity> details = Robolectric.buildActivity(MXStackActivity.class, next).setup();
        CoreTestSupport.idle();
        RecyclerView card = details.get().findViewById(R.id.recyclerView);
        card.measure(0, 0);
        card.layout(0, 0, 1080, 1920);
        assertEquals("Standup", ((TextView) card.findViewById(R.id.tv_meet_title)).getText().toString());
        // Edit Meet renames it: the details show the new topic, the meet keeps its times
        CoreTestSupport.tap(details.get(), "Edit Meet");
        MXStackActivity edit = CoreTestSupport.follow(MXStackActivity.class);
        ((EditText) edit.findViewById(R.id.et_meet_title)).setText("Retro");
        edit.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        // a repeating meet's change is confirmed first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertTrue(edit.isFinishing());
        details.pause().resume();
        CoreTestSupport.idle();
        card.layout(0, 0, 1080, 1920);
        assertEquals("Retro", ((TextView) card.findViewById(R.id.tv_meet_title)).getText().toString());
        UserBoard stored = new UserBoard(meet.getObjectId(), meet.getId());
        assertEquals(startTime, stored.getScheduledStartTime());
        assertEquals(startTime + 30 * 60 * 1000L, stored.getScheduledEndTime());
        // Back on the Meet tab, the row's Start Meet starts the meet
        details.pause().stop().destroy();
        CoreTestSupport.idle();
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        CoreTestSupport.idle();
        CoreTestSupport.follow(LiveMeetActivity.class);
        assertTrue(MeetManager.isMeetInProgress());
        assertEquals("Retro", MeetManager.getInstance().getMeetTitle());
        MeetManager.getInstance().leaveMeetGracefully(null);
        CoreTestSupport.idle();
        // Edit Meet's Delete (confirmed for the repeats) deletes the meet and closes the edit screen
        list.getChildAt(1).performClick();
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!MXStackActivity.class.getName().equals(next.getComponent().getClassName()));
        details = Robolectric.buildActivity(MXStackActivity.class, next).setup();
        CoreTestSupport.idle();
        CoreTestSupport.tap(details.get(), "Edit Meet");
        edit = CoreTestSupport.follow(MXStackActivity.class);
        CoreTestSupport.tap(edit, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertTrue(edit.isFinishing());
        assertNull(UserBinderUtils.getUserBinder(meet.getBoardId()));
    }

    @Test
    public void meetInvitedToAfterStartIsListedWhenTheTabIsChosen() {
        String email = CoreTestSupport.signUp("Noa", "orchid7k");
        MainActivity home = CoreTestSupport.openHome();
        // with the home screen up, a colleague invites Noa to a meet tomorrow
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        CoreTestSupport.send(CoreTestSupport.otherDevice("ada" + System.nanoTime() + "@example.com"), null,
                "SCHEDULE_MEET", "topic", "Planning", "start", String.valueOf(start.getTimeInMillis()),
                "end", String.valueOf(start.getTimeInMillis() + 30 * 60 * 1000L), "email", email);
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(3);
        CoreTestSupport.idle();
        Fragment meets = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeetListFragment) meets = f;
        }
        MeetListAdapter list = (MeetListAdapter) ((RecyclerView) meets.getView().findViewById(R.id.list_meet)).getAdapter();
        assertEquals(1, list.getItemCount());
        assertEquals(CalendarUtils.formatDate(start.getTimeInMillis()), list.getItem(0).getText());
    }

    /** Picks the day, then the time, in the schedule screen's date and time pickers (OK on each). */
    private static void pick(MXStackActivity screen, Calendar day, int hour, int minute) {
        CoreTestSupport.idle();
        DatePickerDialog date = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        CoreTestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(hour, minute));
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        CoreTestSupport.idle();
    }
}
