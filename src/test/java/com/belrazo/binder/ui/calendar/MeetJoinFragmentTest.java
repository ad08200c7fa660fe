/*
 * Drives MeetJoinFragment inside an MXStackActivity, on an app that CoreTestSupport has started
 * and signed up. The activity is built from an intent that names the fragment class and carries
 * its argument bundle. Each join sets the meet-number field, clicks the join button and idles the
 * pending work. The private started helper then reads the resulting screen from the application's
 * queue of started activities. The steps depend on their order: the bad ID first, then the real
 * one, then the done key while that meet is live, and last the leave, the other device's cleanup
 * and the stop.
 */
package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;

import app.config.SdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * On the screen: joining by a meet ID that no meet has tells the user to check the ID; another user's meet
 * ID joins that meet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetJoinFragmentTest {

    @Test
    public void joinByMeetId() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ivo", "orchid7k");
        // Microphone and camera are granted on the shadow application before the screen is built,
        // so permission checks made while joining find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, MeetJoinFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        MXStackActivity join = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        ((EditText) join.findViewById(R.id.et_meet_number)).setText("123 456 789");
        join.findViewById(R.id.btn_join).performClick();
        CoreTestSupport.idle();

        Intent alert = started(MXAlertDialog.class);
        assertNotNull(alert);
        assertEquals(join.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                alert.getCharSequenceExtra("alert_message").toString());

        // another user's meet ID joins that meet
        SdkService ada = CoreTestSupport.otherDevice("ada" + System.nanoTime() + "@example.com");
        // The other device starts its own meet. The meet_key in the response's data is the ID
        // typed next, and its topic is the title checked after the join.
        String key = CoreTestSupport.send(ada, null, "START_MEET", "topic", "Ada's standup").getData().getString("meet_key");
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(key);
        join.findViewById(R.id.btn_join).performClick();
        CoreTestSupport.idle();
        assertNotNull(started(LiveMeetActivity.class));
        assertEquals("Ada's standup", MeetManager.getInstance().getMeetTitle());
        // the keyboard's done key, while in that meet, joins no second meet
        ((EditText) join.findViewById(R.id.et_meet_number)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        CoreTestSupport.idle();
        alert = started(MXAlertDialog.class);
        assertNotNull(alert);
        assertEquals(join.getString(R.string.Msg_Unable_Join_Meet), alert.getCharSequenceExtra("alert_message").toString());
        MeetManager.getInstance().leaveMeetGracefully(null);
        CoreTestSupport.idle();
        ada.cleanup();
        CoreTestSupport.stop();
    }

    /**
     * Pulls intents off the application's queue and drops each one that has no component or names
     * another class. It returns the first intent for the given class, or null once the queue is
     * empty. Dropped intents are gone: with LiveMeetActivity then MXAlertDialog queued, a call for
     * MXAlertDialog discards the first, and a later call sees only newer starts.
     */
    private static Intent started(Class<?> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !activity.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }
}
