/*
 * Opens the contact-support screen in MXStackActivity for a freshly signed-up user, types the
 * details, presses the right-hand title button and expects the activity to be finishing
 * afterwards. An idle call follows each step, so queued work and the server round trip finish
 * before the next step or assertion runs.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On the screen: a support request (its subject from the user's plan code) is sent and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactSupportFragmentTest {

    @Test
    public void requestSentForAnIndividualPlan() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ove", "amber4wd");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ContactSupportFragment.class.getName());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        ((EditText) activity.findViewById(R.id.et_details)).setText("I cannot find the export button.");
        // Lets any work set off by the typed text settle before the send button is clicked.
        CoreTestSupport.idle();
        activity.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        // The activity finishing is the only sign of a sent request that this test checks; no
        // server record is read.
        assertTrue(activity.isFinishing());
        CoreTestSupport.stop();
    }
}
