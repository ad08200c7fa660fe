package com.belrazo.binder.ui.meet.anonymous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.BelrazoApplication;
import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.n.receiver.MeetReceiver;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * M6: when a guest's meet ends (MeetReceiver gets the quit-meet broadcast, signed out), the guest prompt opens; its
 * create-account button goes to sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousMeetFragmentTest {

    @Test
    public void guestPromptAfterMeet() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelrazoApplication);
        // signed out with the core stopped, whatever an earlier test left running
        AppSession.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        CoreTestSupport.stop();
        // the receiver BaseApplication registers for it (LocalBroadcastManager keeps the first test's
        // application for the whole run, so the broadcast is handed to the receiver here)
        new MeetReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(IntentActions.ACTION_QUIT_MEET));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AnonymousMeetFragment.class.getName(), next.getStringExtra(NavigationUtils.EXTRA_FRAGMENT));
        MXStackActivity prompt = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        prompt.findViewById(R.id.btn_create_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(signUp);
        assertTrue(signUp.getBooleanExtra("key_to_sign_up", false));
    }
}
