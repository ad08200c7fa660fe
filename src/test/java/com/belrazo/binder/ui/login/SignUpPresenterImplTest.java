/*
 * Runs SignUpPresenterImpl through the steps sign-up needs, in order: send the code, try a wrong
 * code, enter the mailed code, load the password rules, then register. Every call is followed by
 * an idle, so each callback is recorded in shown before the next step. At the end the session's
 * user must carry the joined first and last name and have a personal room.
 */
package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.vo.LabelCountItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** Sign-up through SignUpPresenterImpl: email, mailed code (a wrong one first), rules, register, personal room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpPresenterImplTest {

    /**
     * Ordered log of view callbacks; the final assertion compares its whole string form.
     */
    private final List<String> shown = new ArrayList<>();

    private final SignUpView view = new SignUpView() {
        @Override public void showMessage(String msg) { shown.add("message " + msg); }
        @Override public void showErrorCode(int errCode) { shown.add("code error " + errCode); }
        @Override public void onEmailCodeVerified() { shown.add("code ok"); }
        // Records one entry per rule as label and count, for example "character 8".
        @Override public void showPasswordRules(List<LabelCountItem> rules) {
            for (LabelCountItem r : rules) shown.add(r.getLabel() + " " + r.getCount());
        }
        @Override public void showSignUpError(int errCode, String errMsg) { shown.add("email error " + errCode); }
        @Override public void onVerificationEmailSent() { shown.add("code sent"); }
        @Override public void onSignUpSucceeded(boolean showMessage) { shown.add("signed up"); }
        @Override public void navigateToHome() { }
        @Override public void showError6(int errCode) { }
        @Override public void showVerificationRequired() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void signUpWithTheMailedCode() throws Exception {
        CoreTestSupport.start();
        // nanoTime keeps the address different on every run, so it never collides with an account
        // that is already registered.
        String email = "cy" + System.nanoTime() + "@example.com";
        SignUpPresenterImpl presenter = new SignUpPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);

        presenter.verifyEmail(email, false);
        CoreTestSupport.idle();
        String code = CoreTestSupport.mailedCode(email);
        // Picks a code that can't match: 111111 if the mailed code is 000000, otherwise 000000.
        // The attempt fails either way and must log code error 400.
        presenter.verifyEmailCode(email, code.equals("000000") ? "111111" : "000000");
        CoreTestSupport.idle();
        // The real code is sent only after the wrong one has been refused.
        presenter.verifyEmailCode(email, code);
        CoreTestSupport.idle();
        presenter.loadPasswordRules();
        CoreTestSupport.idle();
        // The last argument is a format pattern with one %s.
        presenter.signUp(email, code, "Cy", "Park", "meadow9x", "%s's Personal Meet Room");
        CoreTestSupport.idle();

        // Expected order: code sent, the wrong code's 400, code ok, the three password rules, then
        // signed up.
        assertEquals("[code sent, code error 400, code ok, character 8, lowercase 1, digit 1, signed up]",
                shown.toString());
        // First and last names are joined with a single space.
        assertEquals("Cy Park", AppSession.getInstance().getCurrentUser().getName());
        assertNotNull(AppSession.getInstance().getPersonalRoom());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
