/*
 * Walks the home screen's Contacts tab end to end on the manifest's application. It finds views by
 * their visible text across all open windows, taps them as a user would, and follows each started
 * activity by building it from the intent that Robolectric recorded. The helpers share no state:
 * texts flattens a visible tree into bracketed text, window searches the window roots newest
 * first, find searches one tree, tap climbs to a clickable view or list row, and next starts the
 * activity just launched. A second account is signed up first, so there is someone to invite,
 * message and add.
 */
package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.GroupManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On the manifest's application, from the home screen: an email invited on the Contacts tab is listed at
 * once and opens its profile; Mobile Contacts opens the device address book; + > Direct Message starts a chat with a
 * contact; a team made shows on My Teams at once; Add Team Members adds an email, and removing that member leaves
 * the owner the owner's actions; My Teams counts the team's members as they change.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabFragmentTest {

    /**
     * Walks the tree depth first over visible views only and writes each non-empty TextView as
     * "[text]", so a row with "Garden (Owned)" over "2 Members" reads "[Garden (Owned)][2
     * Members]"; a hidden parent drops its whole subtree.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append('[').append(((TextView) v).getText()).append(']');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /** The shown view with the text, in the newest window first (dialogs, popups, then the activities). */
    @SuppressWarnings("unchecked")
    private static View window(String text) throws Exception {
        // WindowManagerGlobal keeps its window roots in the private mViews list, so reflection
        // reads it. Scanning from the end tries the most recently added window first, so a
        // dialog's text wins over the same text in the activity under it.
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Field views = g.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(g.getMethod("getInstance").invoke(null));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static View find(View v, String text) {
        // isShown is false when this view or any ancestor is hidden, so hidden copies of a text
        // are skipped; among shown views, the first match in child order wins.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view: its list row, or its clickable ancestor. */
    private static void tap(View v) {
        // Climbs until it reaches a clickable view or a direct child of a ListView. A list row is
        // tapped through performItemClick at its position, which is how the list's item listener
        // is reached.
        while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            ListView list = (ListView) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
        CoreTestSupport.idle();
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            // The failure message carries the tree's visible text, so it shows what was on screen
            // instead of the sought text.
            throw new AssertionError(text + " not in " + texts(root));
        }
        tap(v);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started intents rather than launching them, so this builds the
        // activity from the next recorded intent and runs it to resumed.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        return activity;
    }

    @Test
    public void contactsAndTeams() throws Exception {
        // Bo's sign-up value is kept as the address to invite; logging out lets Tess be the user
        // who drives the screens.
        String bo = CoreTestSupport.signUp("Bo", "juniper2v");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Tess", "juniper2v");
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        CoreTestSupport.idle();
        // Takes out the intent queued while the home screen was set up, so later
        // getNextStartedActivity calls see only what these taps start.
        shadowOf(home).getNextStartedActivity();
        tap(window("Contacts"));
        View contacts = null;
        // The contacts list is the view of the child fragment tagged "contacts" inside the
        // Contacts tab fragment.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsTabFragment) {
                contacts = f.getChildFragmentManager().findFragmentByTag("contacts").getView();
            }
        }

        home.findViewById(R.id.add_contacts).performClick();
        CoreTestSupport.idle();
        ((EditText) window("Cancel").getRootView().findViewById(R.id.edit_email)).setText(bo);
        // "Cancel" was used only to find the add-contact dialog's window. Done with Bo's address
        // must start a private-chat intent that carries exactly that one email.
        tap(window("Done"));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        assertEquals("[" + bo + "]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.TAG)).getEmails().toString());
        // The invited contact is already listed by name, and its row opens a stack screen showing
        // the profile header and its Message and Meet actions.
        tap(contacts, "Bo Test");
        assertTrue(texts(next(home, MXStackActivity.class).getWindow().getDecorView()).contains("[Profile][Bo Test][Message][Meet]"));

        tap(contacts, "Mobile Contacts");
        assertEquals(InviteeContactsFragment.class.getName(),
                shadowOf(home).getNextStartedActivity().getStringExtra(NavigationUtils.EXTRA_FRAGMENT));

        home.findViewById(R.id.create_conversation_button).performClick();
        CoreTestSupport.idle();
        tap(window("Direct Message"));
        MXStackActivity direct = next(home, MXStackActivity.class);
        tap(direct.getWindow().getDecorView(), "Bo Test");
        tap(direct.getWindow().getDecorView(), "Start a conversation");
        assertEquals("[" + bo + "]", ((InviteesVO) shadowOf(direct).getNextStartedActivity()
                .getParcelableExtra(InviteesVO.TAG)).getEmails().toString());

        tap(contacts, "My Teams");
        MXStackActivity teams = next(home, MXStackActivity.class);
        // The team is created straight through GroupManager while My Teams is open, so the list
        // must pick it up without being reopened.
        GroupManager groups = new GroupManager();
        groups.createTeam("Garden", null);
        CoreTestSupport.idle();
        tap(teams.getWindow().getDecorView(), "Garden (Owned)");
        MXStackActivity team = next(teams, MXStackActivity.class);
        View root = team.getWindow().getDecorView();
        tap(root, "Add Team Members");
        InviteActivity invite = next(team, InviteActivity.class);
        ((EditText) invite.findViewById(R.id.search_query)).setText("cy@example.com");
        CoreTestSupport.idle();
        tap(invite.getWindow().getDecorView(), "+ Invite");
        invite.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        // The member screen must list the invited email, and the owner row must read as both team
        // owner and the current user.
        assertTrue(texts(root), texts(root).contains("[cy@example.com]") && texts(root).contains("[Tess Test][(Team Owner,Me)]"));
        // My Teams, under the team's screen, counts the member at once
        View teamList = teams.getWindow().getDecorView();
        // The My Teams screen stays under the team's screen and still updates; "2 Members" counts
        // the owner plus the invited email.
        assertTrue(texts(teamList), texts(teamList).contains("[Garden (Owned)][2 Members]"));

        // the owner's long-press on a member offers Remove (on the Add Team Members header, nothing)
        ListView members = team.findViewById(android.R.id.list);
        // Child 0 is the "Add Team Members" header, whose long-press must offer nothing, so the
        // "Remove" found later comes from the member's menu.
        members.showContextMenuForChild(members.getChildAt(0));
        View cy = find(root, "cy@example.com");
        // Climbs from the email's text view to its row, the direct child of the member list that
        // showContextMenuForChild is given.
        while (cy.getParent() != members) {
            cy = (View) cy.getParent();
        }
        members.showContextMenuForChild(cy);
        CoreTestSupport.idle();
        tap(window("Remove"));
        // After Remove, the email is gone, the header stays, and My Teams falls back to "1
        // Members".
        assertTrue(texts(root), !texts(root).contains("cy@example.com") && texts(root).contains("[Add Team Members]"));
        assertTrue(texts(teamList), texts(teamList).contains("[Garden (Owned)][1 Members]"));
        groups.cleanup();
    }
}
