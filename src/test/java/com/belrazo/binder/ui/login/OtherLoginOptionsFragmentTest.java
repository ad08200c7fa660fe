package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the launcher: "Other log in options" on the log-in page opens its screen, whose SSO button opens the server's
 * SSO page in the browser; the browser's belrazo-sso-login link goes back to the log-in screen already open (a device
 * does so for the manifest's singleTask; LoginActivity reads the link in onNewIntent only), which sends it to the server
 * and says so when the server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginOptionsFragmentTest {

    @Test
    public void ssoButtonOpensTheSsoPageAndItsLinkReachesTheLogInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CoreTestSupport.idle();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        CoreTestSupport.idle();
        login.get().findViewById(R.id.btn_login).performClick();
        login.get().findViewById(R.id.login_others).performClick();
        Intent options = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherLoginOptionsFragment.class.getName(), options.getStringExtra("fragment_class"));

        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, options).setup().get();
        CoreTestSupport.idle();
        screen.findViewById(R.id.btn_sso_login).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/ssologin") && browser.getDataString().contains("belrazo-sso-login"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo-sso-login://?c_user=U1&token=stale"));
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LoginActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        screen.finish();
        login.newIntent(link);
        CoreTestSupport.idle();
        assertNotNull(login.get().getSupportFragmentManager().findFragmentByTag("login_failed_dialog"));
    }
}
