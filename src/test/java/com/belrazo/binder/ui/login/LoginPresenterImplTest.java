/*
 * Signs up with river77a and logs out. A presenter whose LoginView records each outcome then tries
 * a wrong password and the right one. Each attempt is followed by an idle, so its callback lands
 * before the next attempt starts, giving the ordered log [error 401, home].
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

/** Email/password log-in through LoginPresenterImpl and LoginService into the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPresenterImplTest {

    /**
     * Each callback appends one entry, so the string form of this list shows both which outcomes
     * happened and their order.
     */
    private final List<String> shown = new ArrayList<>();

    private final LoginView view = new LoginView() {
        @Override public void navigateToHome() { shown.add("home"); }
        @Override public void showError6(int errCode) { shown.add("error " + errCode); }
        @Override public void showVerificationRequired() { shown.add("verify"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void wrongPasswordIsRefusedAndTheStoredOneLetsIn() {
        CoreTestSupport.start();
        String email = CoreTestSupport.signUp("Bo", "river77a");
        CoreTestSupport.send("LOGOUT");

        LoginPresenterImpl presenter = new LoginPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);
        // river78a differs from river77a in one digit; the same third argument, true, is passed on
        // both attempts.
        presenter.loginWithEmail(email, "river78a", true);
        CoreTestSupport.idle();
        presenter.loginWithEmail(email, "river77a", true);
        CoreTestSupport.idle();
        // The wrong password gives error 401 and no home entry; only the second attempt reaches
        // navigateToHome.
        assertEquals("[error 401, home]", shown.toString());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
