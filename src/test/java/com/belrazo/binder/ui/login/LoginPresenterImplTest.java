package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.core.SdkProvider;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A1: email/password log-in through LoginPresenterImpl and LoginService into the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPresenterImplTest {

    private final List<String> shown = new ArrayList<>();

    private final LoginView view = new LoginView() {
        @Override public void navigateToHome() { shown.add("home"); }
        @Override public void showError6(int errCode) { shown.add("error " + errCode); }
        @Override public void showVerificationRequired() { shown.add("verify"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheStoredOneLetsIn() {
        SdkService sdk = SdkProvider.getSdk();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        sdk.init(RuntimeEnvironment.getApplication(), config);
        idle();
        String email = "bo" + System.nanoTime() + "@example.com";
        Request reg = new Request("REGISTER");
        reg.setRequestId("r1");
        reg.addParam("email", email);
        reg.addParam("first_name", "Bo");
        reg.addParam("last_name", "Lin");
        reg.addParam("passcode", "river77a");
        sdk.requestAsync(reg, (response, tag) -> { });
        idle();
        Request out = new Request("LOGOUT");
        out.setRequestId("r2");
        sdk.requestAsync(out, (response, tag) -> { });
        idle();

        LoginPresenterImpl presenter = new LoginPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);
        presenter.submitSignUp(email, "river78a", true);
        idle();
        presenter.submitSignUp(email, "river77a", true);
        idle();
        assertEquals("[error 401, home]", shown.toString());
        presenter.cleanup();
        sdk.cleanup();
    }
}
