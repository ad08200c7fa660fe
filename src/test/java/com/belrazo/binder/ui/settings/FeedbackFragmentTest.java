/*
 * Opens the feedback screen in MXStackActivity and checks that the right-hand title button stays
 * hidden while the message is empty and becomes visible once text is typed. Clicking it sends the
 * message, and the activity finishing is taken as proof that it went out.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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

/** On the screen: Send appears only with a message; the message goes out and the page closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackFragmentTest {

    @Test
    public void emptyMessageCannotBeSent() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Pia", "lilac3fq");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, FeedbackFragment.class.getName());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        View send = activity.findViewById(R.id.btn_right_text);
        // Any state other than VISIBLE passes, so the button may be either INVISIBLE or GONE.
        assertTrue(send.getVisibility() != View.VISIBLE);
        ((EditText) activity.findViewById(R.id.et_details)).setText("The page list scrolls slowly.");
        // Lets the button's visibility update after the text change before it is checked.
        CoreTestSupport.idle();
        assertEquals(View.VISIBLE, send.getVisibility());
        // Confirms the page is still open before the click, so the finishing checked below is due
        // to the send.
        assertFalse(activity.isFinishing());
        send.performClick();
        // Waits for the send to complete before checking that the page is closing.
        CoreTestSupport.idle();
        assertTrue(activity.isFinishing());
        CoreTestSupport.stop();
    }
}
