/*
 * A Robolectric test that walks a binder's settings as its owner, starting from the home list: it
 * signs up two users, creates a board, invites the first user directly, opens the board from home
 * and follows the title click into the settings. It then checks the member count and roles, sets a
 * notification level, renames the binder on the Topic page, invites an address through
 * InviteActivity and hands its result back, changes a member's role from a popup menu, and deletes
 * the binder. find, role and clickable locate rows by their shown text and climb the view tree to
 * a row's role label or click handler.
 */
package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * From the launcher on the manifest's application: the binder's settings list its owner among the members (not as
 * a bot); a notification level is chosen; a new name saved on the Topic page shows on the open binder screen, and the
 * settings stay; the members' Invite row invites
 * an email (pending); the owner makes the editor a viewer from its menu and deletes the binder, which closes the binder
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderMembersTest {

    @Test
    public void ownerInvitesChangesARoleAndDeletes() {
        // The first user's returned address is kept for the invite; the later sign-up is the user
        // the assertions treat as current, shown as "(Me)" and Owner.
        String kim = CoreTestSupport.signUp("Kim", "members2026");
        CoreTestSupport.signUp("Lee", "members2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        // invite_directly adds the invited user as a member, counted in "Members (2)" and shown
        // later as Editor.
        CoreTestSupport.send("BOARD_INVITE", "board_id", binderId, "emails", "[\"" + kim + "\"]", "invite_directly", "true");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Garden");
        BinderActivity binder = CoreTestSupport.follow(BinderActivity.class);
        binder.findViewById(R.id.layout_title).performClick();
        CoreTestSupport.idle();
        Activity settings = CoreTestSupport.follow(MXStackActivity.class);
        View root = settings.getWindow().getDecorView();

        assertEquals("Members (2)", ((TextView) settings.findViewById(R.id.tv_members_count)).getText().toString());
        assertEquals("Owner", role(find(root, "Lee Test (Me)")));
        // The owner must not be counted as a bot, so the bot count view may be anything but
        // VISIBLE.
        assertTrue(settings.findViewById(R.id.tv_bot_count).getVisibility() != View.VISIBLE);

        // the binder's notification level: stored, shown again, and Back comes to the whole settings
        CoreTestSupport.tap(settings, "Notifications");
        CoreTestSupport.tap(settings, "Nothing");
        settings.onBackPressed();
        CoreTestSupport.idle();
        // The level stored for Nothing is compared as the number 20 on the user's binder record,
        // after Back has closed the page.
        assertEquals(20, UserBinderUtils.getUserBinder(binderId).getPushNotificationLevel());
        CoreTestSupport.tap(settings, "Notifications");
        // Reopening the page shows the stored choice checked.
        assertTrue(((CheckBox) settings.findViewById(R.id.chk_nothing)).isChecked());
        settings.onBackPressed();
        CoreTestSupport.idle();

        // the name's Edit page, its Topic: Done saves the name and comes back to the Edit page, its Back to the settings
        CoreTestSupport.tap(settings, "Garden");
        CoreTestSupport.tap(settings, "Topic");
        ((EditText) settings.findViewById(R.id.et_name)).setText("Garden Club");
        CoreTestSupport.tap(settings, "Done");
        // Done must not finish the settings activity, and the page it returns to must show the new
        // name.
        assertTrue(!settings.isFinishing() && CoreTestSupport.shown(root, "Garden Club") != null);
        CoreTestSupport.tap(settings, "Back");
        // The binder screen opened earlier shows the new name without being reopened.
        assertEquals("Garden Club", ((TextView) binder.findViewById(R.id.tv_title)).getText().toString());

        clickable(find(root, "Invite")).performClick();
        // The Invite click only records the intent; InviteActivity is built from it, and its
        // result is handed back by hand through receiveResult with that same intent.
        Intent inviteIntent = shadowOf(settings).getNextStartedActivity();
        Activity invite = Robolectric.buildActivity(InviteActivity.class, inviteIntent).setup().get();
        CoreTestSupport.idle();
        ((EditText) invite.findViewById(R.id.search_query)).setText("ivy@example.com");
        CoreTestSupport.idle();
        // The "+ Invite" entry is shown for the typed address; the click goes to its nearest
        // ancestor with a listener.
        clickable(find(invite.getWindow().getDecorView(), "+ Invite")).performClick();
        CoreTestSupport.idle();
        invite.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        shadowOf(settings).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        CoreTestSupport.idle();
        // The invited address is counted as a third member, shown with the role Pending.
        assertEquals("Members (3)", ((TextView) settings.findViewById(R.id.tv_members_count)).getText().toString());
        assertEquals("Pending", role(find(root, "ivy@example.com")));

        View row = find(root, "Kim Test");
        assertEquals("Editor", role(row));
        // Two levels up from the name, the row's tv_team_members_count view holds the member's
        // email, not a count.
        assertEquals(kim, ((TextView) ((View) row.getParent().getParent()).findViewById(R.id.tv_team_members_count)).getText().toString());
        clickable(row).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item whose id is the Make_Viewer string
        // resource id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.Make_Viewer));
        CoreTestSupport.idle();
        assertEquals("Viewer", role(find(root, "Kim Test")));

        settings.findViewById(R.id.tv_delete_binder).performClick();
        CoreTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // Confirming the delete finishes both the settings and the binder screen, and removes the
        // user's binder record for it.
        assertTrue(settings.isFinishing() && binder.isFinishing());
        assertNull(UserBinderUtils.getUserBinder(binderId));
    }

    /**
     * Precondition: some ancestor of view has a click listener, as a row's label is often not the
     * clickable view itself.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String role(View name) {
        TextView role = (TextView) ((View) name.getParent().getParent()).findViewById(R.id.tv_member_role);
        return role.getText().toString().replace("\u200a", "").trim();
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals text, else null;
     * "Kim Test" does not match "Kim Test (Me)".
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
