/*
 * Two Robolectric tests of an org's public conversation list, hosted in MXStackActivity. One
 * builds its state through a second device's SDK session (an org, a board flagged org-public, the
 * signed-up user added and accepting) and walks the timeline's "+" popup to the list, subscribing
 * and unsubscribing a row while checking that the user's binder record for the board appears and
 * disappears. The other creates a conversation through its create fragment, then lists and deletes
 * it. The open helper hosts any fragment, named by class, through the NavigationUtils extras.
 */
package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.review.CreateConversationFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import app.config.SdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An org's public conversation, once made, is listed for its owner with Delete; deleting takes it off the list.
 * A member of the org reaches the list from the timeline's "+" menu, follows it and, from the row's Unsubscribe shown
 * at once, unfollows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicConversationsTest {

    @Test
    public void memberFollowsAConversationFromTheTimelineMenu() {
        SdkService ola = CoreTestSupport.otherDevice("Ola", "public2026");
        // The second argument is null for these calls and is the org id for GROUP_ADD_MEMBER, so
        // that call is made on the org.
        String org = CoreTestSupport.send(ola, null, "CREATE_GROUP", "name", "Acme").getData().getString("org_id");
        String board = CoreTestSupport.send(ola, null, "CREATE_BOARD", "name", "Announcements").getData().getString("board_id");
        // The board flagged here is the row expected at child 1 of the list below.
        CoreTestSupport.send(ola, null, "UPDATE_BOARD", "board_id", board, "is_org_public_board", "true");
        String ben = CoreTestSupport.signUp("Ben", "public2026");
        // emails takes a JSON array string; it holds the address that signUp returned.
        CoreTestSupport.send(ola, org, "GROUP_ADD_MEMBER", "emails", "[\"" + ben + "\"]");
        // With no device given, send runs as the signed-up user, who accepts the org's invitation
        // here.
        CoreTestSupport.send("GROUP_ACCEPT");
        CoreTestSupport.send("CREATE_BOARD", "name", "Notes"); // Ben's entries and the org's are numbered apart
        MainActivity home = CoreTestSupport.openHome();

        home.findViewById(R.id.create_conversation_button).performClick();
        // The "+" button shows a popup window whose content view is read from the application's
        // shadow; the public-conversations entry must be visible to this member.
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_public_conversations);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // The entry click only records an intent on the home activity, so the list activity is
        // built from it.
        Activity list = Robolectric.buildActivity(MXStackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.public_conversation_list);
        // Child 1 is checked, as in the other test, where child 0 is the create row.
        assertEquals("Announcements", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.btn_subscribe).performClick();
        CoreTestSupport.idle();
        // Subscribing is judged by the user's binder record for the board: present now, and null
        // again after unsubscribing.
        assertNotNull(UserBinderUtils.getUserBinder(board));
        // The row swaps its subscribe button for unsubscribe without the list being reopened.
        View unsubscribe = rows.getChildAt(1).findViewById(R.id.btn_unsubscribe);
        assertTrue(unsubscribe.isShown());
        unsubscribe.performClick();
        CoreTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertNull(UserBinderUtils.getUserBinder(board));
        assertTrue(rows.getChildAt(1).findViewById(R.id.btn_subscribe).isShown());
    }

    /**
     * This test runs with the plain Application class instead of the manifest's, and it calls
     * startApp before signing up, which the first test does not.
     */
    @Test
    @Config(application = Application.class)
    public void createdConversationIsListedAndDeleted() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ola", "public2026");
        CoreTestSupport.send("CREATE_GROUP", "name", "Acme");
        Activity create = open(CreateConversationFragment.class.getName());
        ((EditText) create.findViewById(R.id.et_conversation_name)).setText("Announcements");
        create.findViewById(R.id.btn_conversation_create).performClick();
        CoreTestSupport.idle();
        // The create click counts as a success when the hosting activity is finishing.
        assertTrue(create.isFinishing());

        Activity list = open(PublicConversationsFragment.class.getName());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.public_conversation_list);
        assertEquals(2, rows.getAdapter().getItemCount()); // the "create" row and the conversation
        assertEquals("Announcements", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        CoreTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // After the confirmed delete only the create row is left, so the count drops from 2 to 1.
        assertEquals(1, rows.getAdapter().getItemCount());
        CoreTestSupport.stop();
    }

    /**
     * Hosts the fragment named by its class name in MXStackActivity with an empty argument bundle;
     * setup creates, starts and resumes it, and idle() runs before it returns.
     */
    private static Activity open(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, fragment);
        intent.putExtra(NavigationUtils.EXTRA_ARGS, new Bundle());
        Activity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        return activity;
    }
}
