/*
 * Signs up Kai, notes the user id from getSdkVersion, logs out, and asks SsoLoginPresenterImpl to
 * log in with that id and a token that was never issued. Then Lin signs up and a second presenter
 * is initialized and attached. The assertion follows attachView with no idle, so the home entry
 * must be produced during initialize or attachView.
 */
package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The belrazo-sso-login link logs in by user id and token; a token the server did not issue is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoLoginPresenterImplTest {

    /**
     * Both presenters share this log, so the single assertion covers the refusal and the later
     * home entry in order.
     */
    private final List<String> shown = new ArrayList<>();

    private final LoginView view = new LoginView() {
        @Override public void navigateToHome() { shown.add("home"); }
        @Override public void showError6(int errCode) { shown.add("error " + errCode); }
        @Override public void showVerificationRequired() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void unknownTokenIsRefusedAndASignedInUserGoesHome() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Kai", "thistle8b");
        // Read before LOGOUT while Kai's session is still active, so the id belongs to Kai.
        String userId = com.belrazo.binder.core.SdkProvider.getSdk().getSdkVersion();
        CoreTestSupport.send("LOGOUT");

        SsoLoginPresenterImpl presenter = new SsoLoginPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);
        // The idle that follows lets the refusal, error 401, be recorded before Lin signs up.
        presenter.ssoLogin(userId, "not-a-token");
        CoreTestSupport.idle();

        // Lin is signed in before the second presenter exists, so it starts with an active
        // session.
        CoreTestSupport.signUp("Lin", "thistle9c");
        SsoLoginPresenterImpl again = new SsoLoginPresenterImpl();
        again.initialize(null);
        again.attachView(view);
        assertEquals("[error 401, home]", shown.toString());
        CoreTestSupport.stop();
    }
}
