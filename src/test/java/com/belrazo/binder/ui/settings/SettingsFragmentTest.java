package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.common.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** P1 and A6 on the screen: the More list shows its rows; Log Out asks first, then signs the user out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsFragmentTest {

    @Test
    public void rowsThenLogOut() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Mira", "basalt5kk");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        CoreTestSupport.idle();
        ListView list = activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        int logout = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof CheckableItem && ((CheckableItem) o).getTitle() != null) {
                titles.add(((CheckableItem) o).getTitle().toString());
                if (((CheckableItem) o).getKey() == 5) logout = i;
            }
        }
        assertTrue(titles.toString(), titles.contains(activity.getString(com.belrazo.binder.R.string.Notifications)));
        assertTrue(titles.toString(), titles.contains(activity.getString(com.belrazo.binder.R.string.Plan)));

        list.performItemClick(null, logout, logout);
        CoreTestSupport.idle();
        AlertDialogFragment confirm = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logout_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertNull(SdkProvider.getSdk().getSdkVersion());
        CoreTestSupport.stop();
    }
}
