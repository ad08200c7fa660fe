package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.timeline.review.CreateConversationFragment;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** B5: an org's public conversation, once made, is listed for its owner with Delete; deleting takes it off the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicConversationsTest {

    @Test
    public void createdConversationIsListedAndDeleted() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ola", "public2026");
        CoreTestSupport.send("CREATE_GROUP", "name", "Acme");
        Activity create = open(CreateConversationFragment.class.getName());
        ((EditText) create.findViewById(R.id.et_conversation_name)).setText("Announcements");
        create.findViewById(R.id.btn_conversation_create).performClick();
        CoreTestSupport.idle();
        assertTrue(create.isFinishing());

        Activity list = open(PublicConversationsFragment.class.getName());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.public_conversation_list);
        assertEquals(2, rows.getAdapter().getItemCount()); // the "create" row and the conversation
        assertEquals("Announcements", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        CoreTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        CoreTestSupport.stop();
    }

    private static Activity open(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, fragment);
        intent.putExtra(NavigationUtils.EXTRA_ARGS, new Bundle());
        Activity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        return activity;
    }
}
