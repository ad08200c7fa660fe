package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * M3 then M1 on the screens: a meet ending before it starts is not scheduled; one scheduled on the
 * schedule screen shows in the meet list (CalendarActivity) under its topic, and its row opens its details (M4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetScreensTest {

    @Test
    public void scheduledMeetIsListed() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Lea", "orchid7k");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ScheduleMeetFragment.class.getName());
        MXStackActivity schedule = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        ScheduleMeetFragment fragment = (ScheduleMeetFragment) schedule.getSupportFragmentManager()
                .findFragmentById(R.id.layout_stack);
        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText("Standup");
        ((BrandingSwitch) schedule.findViewById(R.id.switch_add_to_calendar)).setChecked(false);
        long startTime = fragment.mMeetInfo.getStartDate().getTime();
        // an end before the start, as the end picker could set it: nothing is scheduled
        fragment.mMeetInfo.setEndDate(new Date(startTime - 60 * 1000L));
        schedule.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertFalse(schedule.isFinishing());
        // the free plan's meets last at most 40 minutes: a 30-minute meet
        fragment.mMeetInfo.setEndDate(new Date(startTime + 30 * 60 * 1000L));
        schedule.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertTrue(schedule.isFinishing());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        CoreTestSupport.idle();
        RecyclerView list = calendar.findViewById(R.id.list_meet);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_meet_title);
        assertEquals("Standup", title.getText().toString());

        // M4: its row opens the meet's details, which show its topic
        list.getChildAt(0).performClick();
        MXStackActivity details = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        RecyclerView card = details.findViewById(R.id.recyclerView);
        card.measure(0, 0);
        card.layout(0, 0, 1080, 1920);
        assertEquals("Standup", ((TextView) card.findViewById(R.id.tv_meet_title)).getText().toString());
        CoreTestSupport.stop();
    }
}
