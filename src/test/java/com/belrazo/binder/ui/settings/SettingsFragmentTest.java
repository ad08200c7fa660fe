/*
 * Works through the More tab of MainActivity for a user with a personal room: the meet link is
 * shown, and the generate and organization views are hidden. It collects CheckableItem titles and
 * finds the Log Out row by its key. It flips the Vibrate switch and redraws the list to check that
 * the switch and the stored draft value both stay off. It then confirms Log Out and expects the
 * SDK to report no version.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the home screen's More tab: a user with a personal room sees its link, the Vibrate switch keeps what
 * it was set to when its row is drawn again, the list shows its rows; Log Out asks first, then signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void meetRoomVibrateRowsThenLogOut() {
        CoreTestSupport.signUp("Mira", "basalt5kk");
        // The room is created through the server before home opens, so the More tab can show its
        // link.
        CoreTestSupport.send("CREATE_PERSONAL_ROOM", "topic", "Mira's Personal Meet Room");
        MainActivity home = CoreTestSupport.openHome();
        ListView list = CoreTestSupport.moreTab(home);
        assertTrue(((TextView) home.findViewById(R.id.tx_meet_url)).getText().toString().contains("/meet/"));
        assertFalse(home.findViewById(R.id.tv_generate_url).isShown());
        assertFalse(home.findViewById(R.id.tv_org).isShown());

        List<String> titles = new ArrayList<>();
        // Becomes the position of the row whose key is 5, which is clicked below for Log Out; if
        // no row matches, it stays -1.
        int logout = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof CheckableItem && ((CheckableItem) o).getTitle() != null) {
                titles.add(((CheckableItem) o).getTitle().toString());
                if (((CheckableItem) o).getKey() == 5) logout = i;
            }
        }
        // The collected titles serve as the failure message, so a missing row shows what was
        // listed.
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.Notifications)));
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.Plan)));

        vibrateSwitch(list).performClick();
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        CoreTestSupport.idle();
        // The switch is looked up again because the redraw may rebind row views.
        assertFalse(vibrateSwitch(list).isChecked());
        // The default passed is true, so reading false means false was actually stored.
        assertFalse(DraftStore.getBoolean("KEY_VIBRATE", true));

        list.performItemClick(null, logout, logout);
        CoreTestSupport.idle();
        // The confirm dialog is found by its tag; positive then performs the logout.
        AlertDialogFragment confirm = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("logout_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // A null SDK version after confirming is the sign that the user is signed out.
        assertNull(SdkProvider.getSdk().getSdkVersion());
    }

    /**
     * The first loop scrolls the Vibrate item into view, since only rows on screen exist as
     * children. The second loop searches the visible children for a row showing "Vibrate" and
     * returns its switch. An AssertionError is thrown when no visible row has that text.
     */
    private static CompoundButton vibrateSwitch(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof CheckableItem && "Vibrate".equals(String.valueOf(((CheckableItem) o).getTitle()))) {
                // setSelection brings the row on screen, and idle lets the list lay out the row
                // before the children are searched.
                list.setSelection(i);
                CoreTestSupport.idle();
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (CoreTestSupport.texts(row).contains("Vibrate")) {
                return (CompoundButton) row.findViewById(R.id.btn_switch);
            }
        }
        throw new AssertionError("no Vibrate row");
    }
}
