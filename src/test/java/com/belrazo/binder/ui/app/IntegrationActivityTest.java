/*
 * Checks IntegrationActivity, which turns a tapped notification into the next screen. The tap
 * helper builds the intent with binder_id and an optional feed_sequence, runs the activity,
 * asserts it finished and returns the activity it started. After a binder with 40 comments is
 * made, each of three taps is replayed into a real BinderActivity and the chat list is searched
 * for the target message, which must lie within the visible rows. A tap for an unknown binder must
 * start MainActivity instead.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A tapped notification (binder_id, feed_sequence) opens its binder at that feed through IntegrationActivity
 * (the binder screen of a 40-message chat shows it, loading an earlier page when needed; a tap naming no message
 * shows the newest);
 * one about a binder that does not exist goes to the home screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationActivityTest {

    /**
     * Set by the registration callback, so the test stops early if sign-up did not complete.
     */
    private boolean signedUp;

    private static Intent tap(String binderId, Long sequence) {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), IntegrationActivity.class)
                .putExtra("binder_id", binderId).putExtra("feed_sequence", sequence == null ? null : String.valueOf(sequence));
        IntegrationActivity activity = Robolectric.buildActivity(IntegrationActivity.class, notification).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationOpensItsBinderAtTheFeed() {
        new LoginService().register("noor" + System.nanoTime() + "@example.com", null, "Noor", "Haddad",
                "garden42", "UTC", new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        signedUp = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        CoreTestSupport.idle();
        assertTrue(signedUp);
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden plans").getData().getString("board_id");
        // Indexed by comment number 1 to 40, so slot 0 is unused; each entry is the sequence read
        // back through Feed.create for that comment.
        long[] sequences = new long[41];
        for (int n = 1; n <= 40; n++) {
            String feedId = CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "Garden note " + n)
                    .getData().getString("feed_id");
            sequences[n] = Feed.create(feedId, binderId).getFeedSequence();
        }

        // a loaded message (35), one on an earlier page (5), and the newest when the tap names none
        for (int n : new int[] {35, 5, 40}) {
            // For comment 40 the tap carries no sequence, but the expected row is still the one
            // holding comment 40, the newest.
            Intent binder = tap(binderId, n == 40 ? null : sequences[n]);
            assertEquals(BinderActivity.class.getName(), binder.getComponent().getClassName());
            // The started intent carries the binder as a Parceler-wrapped ChannelVo under the
            // UserBinderVO key.
            ChannelVo channel = Parcels.unwrap(binder.getParcelableExtra("UserBinderVO"));
            assertEquals("Garden plans", channel.toEntity().getName());
            ActivityController<BinderActivity> screen = Robolectric.buildActivity(BinderActivity.class, binder).setup();
            // Two seconds of looper time let the chat load, and for comment 5 fetch the earlier
            // page, before any rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ListView chat = screen.get().findViewById(R.id.lv_chat_content_list);
            int at = 0;
            // Scans rows from the top until one holds the target sequence; that row index is then
            // compared with the visible range.
            while (((DecoratedFeed) chat.getItemAtPosition(at)).getFeed().getFeedSequence() != sequences[n]) {
                at++;
            }
            assertTrue(n + " at row " + at + ", shown " + chat.getFirstVisiblePosition() + ".." + chat.getLastVisiblePosition(),
                    at >= chat.getFirstVisiblePosition() && at <= chat.getLastVisiblePosition());
            // Each screen is torn down before the next tap, so the runs do not share a live
            // BinderActivity.
            screen.pause().stop().destroy();
        }

        // An id with no binder behind it sends the tap to the home screen, whatever sequence it
        // carries.
        assertEquals(MainActivity.class.getName(), tap("no-such-binder", sequences[1]).getComponent().getClassName());
    }
}
