/*
 * Checks DirectReplyActivity, which receives a notification's inline reply. The reply helper
 * builds the intent a notification action would deliver, with the binder id and a RemoteInput
 * result under key_text_reply, and creates the activity. The test registers, creates a binder and
 * posts a notification carrying that binder id. It then sends an empty reply and a real one, and
 * finally loads the chats through FeedManager to see which texts were posted.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.RemoteInput;

import app.config.sdk.protocol.Request;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A reply typed into a binder's notification is posted to that binder's chat and the
 * notification goes away; an empty reply sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectReplyActivityTest {

    /**
     * Holds the last callback or request result; keep resets it to null so a stale value cannot
     * pass for a new one.
     */
    private Object result;

    private <T> Callback<T> keep() {
        result = null;
        return new Callback<T>() {
            @Override
            public void onCompleted(T data) {
                // A completed callback with no data still records the string done, so a Void
                // success can be told apart from no call at all.
                result = data == null ? "done" : data;
            }

            @Override
            public void onError(int code, String message) {
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DirectReplyActivity reply(Application app, String binderId, String text) {
        Intent intent = new Intent(app, DirectReplyActivity.class).putExtra("binder_id", binderId);
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", text);
        // addResultsToIntent stores the typed bundle where RemoteInput.getResultsFromIntent finds
        // it, as a real notification action would.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("key_text_reply").build()}, intent, typed);
        DirectReplyActivity activity = Robolectric.buildActivity(DirectReplyActivity.class, intent).create().get();
        idle();
        return activity;
    }

    @Test
    public void replyGoesIntoTheBindersChat() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startApp();
        new LoginService().register("dan" + System.nanoTime() + "@example.com", null, "Dan", "Roe", "garden42", "UTC", keep());
        idle();
        Request create = new Request("CREATE_BOARD");
        create.setRequestId(UUID.randomUUID().toString());
        create.addParam("name", "Allotment");
        // The reply's id field is captured in result and then, together with the getSdkVersion
        // value, turned into a UserBoard whose board id names the binder.
        SdkProvider.getSdkService().requestAsync(create, (response, tag) -> result = response.getData().getString("id"));
        idle();
        String binderId = new UserBoard(SdkProvider.getSdkService().getSdkVersion(), (String) result).getBoardId();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = new Bundle();
        extras.putString("binder_id", binderId);
        // Notification id 7 carries the binder id in its extras; the assertions below expect it to
        // be removed only after a non-empty reply.
        notifications.notify(7, new Notification.Builder(app, "com.belrazo.binder").setContentText("Ann: seeds?").addExtras(extras).build());

        // An empty reply still finishes the activity, but it leaves the notification active.
        assertTrue(reply(app, binderId, "").isFinishing());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertTrue(reply(app, binderId, "Bought them today").isFinishing());
        assertEquals(0, notifications.getActiveNotifications().length);

        Board binder = new Board();
        binder.setObjectId(binderId);
        FeedManager feeds = new FeedManager();
        // Subscribes to the binder's messages before loadAllChats, whose result lands in result as
        // a Collection of Feed.
        feeds.subscribeMessages(binder, null);
        feeds.loadAllChats(this.<Collection<Feed>>keep());
        idle();
        List<String> texts = new ArrayList<>();
        for (Feed feed : (Collection<Feed>) result) {
            // Feeds are filtered to type 102 and their comment texts collected; the single
            // expected text shows that the empty reply posted nothing.
            if (feed.getFeedType() == 102) {
                texts.add(feed.getComment().getText());
            }
        }
        assertEquals(List.of("Bought them today"), texts);
    }
}
