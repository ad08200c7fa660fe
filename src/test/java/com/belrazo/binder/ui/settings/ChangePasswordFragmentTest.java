/*
 * Drives the change-password screen, hosted in MXStackActivity, through five save attempts and
 * reads back the dialog message each attempt raises. The save helper fills the three password
 * fields, clicks the right-hand title button, lets queued work run, and returns the latest
 * dialog's text, or an empty string when no dialog is showing. The activity field is set in the
 * test before any save call, and save depends on that order. After the successful change, the test
 * logs out and logs in with the new password to show the server kept it.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/** On the screen: the local password checks, then the server's answer to a wrong current password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangePasswordFragmentTest {

    /**
     * Set once by the test after the activity is built; save reads it, so save must not be called
     * before then.
     */
    private MXStackActivity activity;

    private String save(String old, String pwd, String confirm) {
        ((EditText) activity.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.et_new_pwd_confirm)).setText(confirm);
        activity.findViewById(R.id.btn_right_text).performClick();
        // Running queued work here lets the local check or the server reply raise its dialog
        // before the dialog is read.
        CoreTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or already closed dialog counts as no message, which is how a successful save
        // shows up as "".
        String message = dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissing matters for the next call: if that call raises no new dialog, this one is
        // found again but is no longer showing, so its old message is not returned twice.
        if (dialog != null) dialog.dismiss();
        return message;
    }

    @Test
    public void localChecksThenServerAnswer() {
        CoreTestSupport.startApp();
        String email = CoreTestSupport.signUp("Ned", "granite4u");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ChangePasswordFragment.class.getName());
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        // Old and new passwords are identical here; the new pair matches and is long enough, so
        // only the same-as-old rule is broken.
        assertEquals(activity.getString(R.string.new_password_same_as_old), save("granite4u", "granite4u", "granite4u"));
        // "ab1" matches its confirmation and differs from the old password, so only the minimum
        // length rule is broken.
        assertEquals(activity.getString(R.string.Err_Password_Min), save("granite4u", "ab1", "ab1"));
        // The two new passwords differ only in their last letter, so only the confirmation check
        // fails.
        assertEquals(activity.getString(R.string.Err_Password_Not_Match), save("granite4u", "basalt7kk", "basalt7kj"));
        // Every local check passes, but "granite5u" is not the signed-up password "granite4u", so
        // the message here comes from the server's refusal.
        assertEquals(activity.getString(R.string.Failed_Password_Not_Match), save("granite5u", "basalt7kk", "basalt7kk"));
        assertEquals("", save("granite4u", "basalt7kk", "basalt7kk"));
        CoreTestSupport.send("LOGOUT");
        // An error code of 0 from a fresh login with "basalt7kk" shows the new password was
        // stored.
        assertEquals(0, CoreTestSupport.send("LOGIN", "type", "email", "email", email, "password", "basalt7kk").getErrorCode());
        CoreTestSupport.stop();
    }
}
