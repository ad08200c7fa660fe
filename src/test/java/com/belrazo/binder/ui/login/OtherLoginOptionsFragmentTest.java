package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A2 on the screens: "Other log in options" on the log-in page opens its screen, whose SSO button opens the server's SSO page in the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherLoginOptionsFragmentTest {

    @Test
    public void ssoButtonOpensTheSsoPage() {
        CoreTestSupport.startApp();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CoreTestSupport.idle();
        login.findViewById(R.id.btn_login).performClick();
        login.findViewById(R.id.login_others).performClick();
        Intent options = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherLoginOptionsFragment.class.getName(), options.getStringExtra("fragment_class"));

        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, options).setup().get();
        CoreTestSupport.idle();
        screen.findViewById(R.id.btn_sso_login).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/ssologin") && browser.getDataString().contains("belrazo-sso-login"));
        CoreTestSupport.stop();
    }
}
