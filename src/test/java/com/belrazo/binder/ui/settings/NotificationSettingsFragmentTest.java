/*
 * Opens notification settings from the More tab of the launcher's MainActivity. It checks that the
 * three switches are shown, with the turned-off notice hidden, and that all start on. It then
 * turns two of them off and reopens the screen to see the choices kept. The open helper clicks the
 * More row titled Notifications and follows the activity that the click starts.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher's More tab: with the app's notifications allowed the switches show (not the turned-off
 * notice) with the account's settings, a change is saved, and it stays on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /**
     * Walks every row and clicks each CheckableItem titled Notifications; it does not stop at the
     * first match. It then returns the MXStackActivity that was started.
     */
    private static MXStackActivity open(MainActivity home) {
        ListView more = CoreTestSupport.moreTab(home);
        for (int i = 0; i < more.getCount(); i++) {
            Object row = more.getItemAtPosition(i);
            // String.valueOf turns a null title into "null" instead of throwing, so rows without a
            // title are simply skipped.
            if (row instanceof CheckableItem && "Notifications".equals(String.valueOf(((CheckableItem) row).getTitle()))) {
                // No row view is passed; the position serves as both position and id.
                more.performItemClick(null, i, i);
            }
        }
        return CoreTestSupport.follow(MXStackActivity.class);
    }

    @Test
    public void switchesSaveTheirChoice() {
        CoreTestSupport.signUp("Mia", "cobalt5n");
        MainActivity home = CoreTestSupport.openHome();

        MXStackActivity activity = open(home);
        SwitchCompat binders = activity.findViewById(R.id.switch_binder);
        SwitchCompat meets = activity.findViewById(R.id.switch_meet);
        SwitchCompat email = activity.findViewById(R.id.switch_email);
        assertTrue(binders.isShown());
        // The turned-off notice staying hidden shows the app's notifications count as allowed.
        assertFalse(activity.findViewById(R.id.line_go_settings).isShown());
        assertTrue(binders.isChecked());
        assertTrue(meets.isChecked());
        assertTrue(email.isChecked());
        binders.performClick();
        email.performClick();
        CoreTestSupport.idle();
        // After the binder and email switches are turned off, the user's board notification level
        // must read 20.
        assertEquals(20, AppSession.getInstance().getCurrentUser().getBoardNotificationLevel());
        // Finishing the first screen before reopening means open follows a newly started activity.
        activity.finish();

        MXStackActivity again = open(home);
        // The reopened screen must show the saved choices: binders and email off, meets still on.
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_binder)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_meet)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_email)).isChecked());
    }
}
