/*
 * Drives EmailVerificationPresenterImpl2 with no Android screen, against a view that records
 * selected callbacks into shown. The presenter is initialized and attached, asked to resend, then
 * asked to change the email; the code for the new address is then submitted straight to the
 * server. The recorded sequence and the session's email are checked, and detachView and cleanup
 * run before stop.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.account.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The verify-email screen resends the mail and changes the address; verifying closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailVerificationPresenterImpl2Test {

    /**
     * Keeps callbacks in the order they arrive; the assertion compares its toString with the
     * expected sequence.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Progress and error callbacks record nothing, so only the four callbacks that add an entry
     * can appear in the sequence.
     */
    private final EmailVerificationView2 view = new EmailVerificationView2() {
        @Override public void showResendSuccess() { shown.add("resent"); }
        @Override public void onResendError() { shown.add("resend failed"); }
        @Override public void onClose() { shown.add("closed"); }
        @Override public void showEmail(String email) { shown.add(email); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void resendChangeAndVerify() throws Exception {
        CoreTestSupport.start();
        String email = CoreTestSupport.signUp("Di", "harbor5q");
        EmailVerificationPresenterImpl2 presenter = new EmailVerificationPresenterImpl2();
        presenter.initialize(null);
        presenter.attachView(view);
        CoreTestSupport.idle();
        presenter.resendVerification(true);
        CoreTestSupport.idle();
        // Prefixing "new." gives an address that is distinct from the signed-up one.
        String newEmail = "new." + email;
        presenter.changeEmail(newEmail);
        CoreTestSupport.idle();
        CoreTestSupport.send("VERIFY_EMAIL_CODE", "email", newEmail, "verification_code",
                CoreTestSupport.mailedCode(newEmail));

        // Example: for a signed-up address a@b, the list must read [a@b, resent, new.a@b, closed],
        // so showEmail ran on attach and again after the change, and onClose followed verification
        // of the new address.
        assertEquals("[" + email + ", resent, " + newEmail + ", closed]", shown.toString());
        assertEquals(newEmail, AppSession.getInstance().getCurrentUser().getEmail());
        presenter.detachView();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
