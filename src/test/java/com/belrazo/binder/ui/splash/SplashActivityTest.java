/*
 * Checks the launcher's routing with the manifest's application object. After sign-out,
 * SplashActivity must finish and start LoginActivity. After a registration through LoginService,
 * it must start MainActivity, which is then built from that intent to confirm its tabs are filled.
 * The signedUp field carries the registration callback's result out of the anonymous Callback.
 */
package com.belrazo.binder.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.belrazo.binder.BelrazoApplication;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host creates BelrazoApplication (the manifest's) and opens the launcher SplashActivity: signed out it
 * goes to the login screen, signed in to the home screen, which opens with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Set only in onCompleted; it stays false if onError runs or nothing completes before idling.
     */
    private boolean signedUp;

    /**
     * Runs queued main-looper work so callbacks and activity starts happen before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent openSplash() {
        // The routing checks rely on the manifest's application being the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelrazoApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        // Robolectric records started activities instead of launching them, so the next started
        // intent is the splash's routing decision.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void signedOutOpensLoginAndSignedInTheHomeScreen() {
        AppSession.getInstance().logout(null);
        idle();
        assertEquals(LoginActivity.class.getName(), openSplash().getComponent().getClassName());

        // The nanoTime suffix gives each run a fresh address, so repeated runs do not reuse one.
        new LoginService().register("ada" + System.nanoTime() + "@example.com", null, "Ada", "Moss",
                "garden42", "UTC", new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        signedUp = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        idle();
        // signedUp shows the callback fired, and isCoreSdkActive shows the session is up before
        // the splash is opened again.
        assertTrue(signedUp && BinderSdkManager.isCoreSdkActive());

        Intent next = openSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ViewPager tabs = home.findViewById(R.id.tabContent);
        assertTrue(!home.isFinishing() && tabs.getAdapter().getCount() > 0);
    }
}
