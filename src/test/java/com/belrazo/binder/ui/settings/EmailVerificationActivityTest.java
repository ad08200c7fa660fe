/*
 * Two tests drive EmailVerificationActivity after sign-up, each started with
 * extra_email_verify_from set to 102. The first presses resend and expects the success toast, then
 * opens the change-email dialog, enters a new address, confirms, and expects the session's current
 * user to carry that address. The second skips the screen, takes the activity through pause, stop
 * and destroy, then verifies the email directly through the server, and expects the session to
 * report it verified without a crash. The find helper searches nested fragment managers for the
 * tagged dialog.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On the screen after sign-up: resend the confirmation, then change the email through the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailVerificationActivityTest {

    /**
     * Looks up the tag in fm, and if it is absent, recurses depth-first into each attached
     * fragment's child manager; returns null when no level has it. Example: a dialog added by a
     * child fragment is missing from the activity's manager, so the first lookup gives null and
     * the loop descends into that fragment's children.
     */
    private static Fragment find(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // The f == null test ends the loop as soon as any child manager yields a match.
        for (int i = 0; f == null && i < fm.getFragments().size(); i++) {
            f = find(fm.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return f;
    }

    @Test
    public void resendThenChangeEmail() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ida", "copper2ts");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailVerificationActivity.class)
                .putExtra("extra_email_verify_from", 102);
        EmailVerificationActivity activity = Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        activity.findViewById(R.id.resend_btn).performClick();
        CoreTestSupport.idle();
        assertEquals(activity.getString(R.string.Send_successfully), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.change_email_btn).performClick();
        CoreTestSupport.idle();
        // The cast assumes the tagged fragment is a DialogFragment; if find returns null, the
        // getDialog call below fails.
        DialogFragment dialog = (DialogFragment) find(activity.getSupportFragmentManager(), "create_change_eamil_dlg");
        // System.nanoTime makes the address differ from the signed-up one and from one run to the
        // next.
        String email = "ida.new" + System.nanoTime() + "@example.com";
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(email);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the change round trip finish before the session's user is read.
        CoreTestSupport.idle();
        assertEquals(email, AppSession.getInstance().getCurrentUser().getEmail());
        CoreTestSupport.stop();
    }

    @Test
    public void skippedScreenDoesNotCrashWhenTheEmailIsVerifiedLater() throws Exception {
        CoreTestSupport.startApp();
        String email = CoreTestSupport.signUp("Ines", "copper3ts");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailVerificationActivity.class)
                .putExtra("extra_email_verify_from", 102);
        ActivityController<EmailVerificationActivity> screen = Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup();
        CoreTestSupport.idle();
        // Taps the Skip action by its shown text, before the screen is torn down.
        CoreTestSupport.tap(screen.get(), screen.get().getString(R.string.Skip));
        // The screen is fully destroyed before the email is verified, which is the
        // later-verification case this test covers.
        screen.pause().stop().destroy();
        CoreTestSupport.idle();

        CoreTestSupport.send("VERIFY_EMAIL", "email", email);
        // Two server calls: the first asks for a verification code for the email, and the second
        // submits the code that was mailed to it.
        CoreTestSupport.send("VERIFY_EMAIL_CODE", "email", email, "verification_code", CoreTestSupport.mailedCode(email));
        // Reaching this line shows the verification went through after the screen was gone without
        // throwing.
        assertTrue(AppSession.getInstance().getCurrentUser().isEmailVerified());
        CoreTestSupport.stop();
    }
}
