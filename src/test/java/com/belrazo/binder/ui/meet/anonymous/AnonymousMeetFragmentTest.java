/*
 * Runs a signed-out guest through a meet link. Another device starts a meet and returns its key,
 * and a view intent with that key goes to IntegrationActivity, which starts LoginActivity with a
 * name dialog. Confirming the dialog starts LiveMeetActivity with the typed name on this client's
 * roster. When the other device ends the meet, the screen finishes and an MXStackActivity hosting
 * AnonymousMeetFragment is started; its create-account button starts LoginActivity flagged for
 * sign-up. Robolectric only records started activities, so each next screen is built by hand from
 * the recorded intent.
 */
package com.belrazo.binder.ui.meet.anonymous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.BelrazoApplication;
import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NavigationUtils;

import app.config.SdkService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signed out, a meet link asks the guest's name on the log-in screen; Join puts the guest in the meet under
 * that name; when the host ends the meet, the guest prompt opens; its create-account button goes to sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousMeetFragmentTest {

    @Test
    public void guestJoinsByLinkThenIsPrompted() {
        // This test relies on the app's own application class rather than a plain Application, and
        // it fails early if that class is not in place.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelrazoApplication);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // signed out on a fresh core, whatever an earlier test left running
        AppSession.getInstance().logout(null);
        // Idling the main looper lets the logout finish before the core is stopped and started
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        CoreTestSupport.stop();
        CoreTestSupport.start();
        // The nanoTime suffix gives the other device a new address on every run, so its account
        // cannot clash with one from an earlier test.
        SdkService ada = CoreTestSupport.otherDevice("ada" + System.nanoTime() + "@example.com");
        String key = CoreTestSupport.send(ada, null, "START_MEET", "topic", "Open house").getData().getString("meet_key");

        Robolectric.buildActivity(IntegrationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("corvana://?sessioncode=" + key))).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        CoreTestSupport.idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("join_meet_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Greta Guest");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, next(LiveMeetActivity.class)).setup().get();
        CoreTestSupport.idle();
        // The roster entry for this client must carry the name typed into the dialog, compared
        // after trimming.
        assertEquals("Greta Guest", MeetManager.getInstance().getMyRoster().getName().trim());

        CoreTestSupport.send(ada, null, "END_MEET", "meet_key", key);
        // idleFor moves the main looper clock five seconds ahead, so posts delayed after the end
        // notice also run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(meet.isFinishing());
        // The started MXStackActivity names the fragment it hosts in its EXTRA_FRAGMENT extra,
        // which must be the guest prompt.
        Intent next = next(MXStackActivity.class);
        assertEquals(AnonymousMeetFragment.class.getName(), next.getStringExtra(NavigationUtils.EXTRA_FRAGMENT));
        MXStackActivity prompt = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        CoreTestSupport.idle();
        prompt.findViewById(R.id.btn_create_account).performClick();
        CoreTestSupport.idle();
        assertTrue(next(LoginActivity.class).getBooleanExtra("key_to_sign_up", false));
        ada.cleanup();
        CoreTestSupport.stop();
    }

    /**
     * Drains recorded started-activity intents until one targets the given class. Intents for
     * other classes or without a component are dropped, and null is returned when none match,
     * which makes the caller fail when it uses the result.
     */
    private static Intent next(Class<?> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !activity.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }
}
