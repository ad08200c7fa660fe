package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.settings.notifications.NotificationSettingsFragment;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** P4: the notification switches show the account's settings, a change is saved, and it stays on reopening. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingsFragmentTest {

    private MXStackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, NotificationSettingsFragment.class.getName());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        return activity;
    }

    @Test
    public void switchesSaveTheirChoice() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Mia", "cobalt5n");

        MXStackActivity activity = open();
        SwitchCompat binders = activity.findViewById(R.id.switch_binder);
        SwitchCompat meets = activity.findViewById(R.id.switch_meet);
        SwitchCompat email = activity.findViewById(R.id.switch_email);
        assertTrue(binders.isChecked());
        assertTrue(meets.isChecked());
        assertTrue(email.isChecked());
        binders.performClick();
        email.performClick();
        CoreTestSupport.idle();
        assertEquals(20, AppSession.getInstance().getCurrentUser().getBoardNotificationLevel());
        activity.finish();

        MXStackActivity again = open();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_binder)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_meet)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_email)).isChecked());
        CoreTestSupport.stop();
    }
}
