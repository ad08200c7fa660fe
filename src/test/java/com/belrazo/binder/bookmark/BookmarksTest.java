/*
 * UI tests that prepare data in the core through CoreTestSupport requests and then read what the
 * screens show. The first creates a binder with two comments, bookmarks one with FEED_SET_FAVORITE
 * and opens BookmarkFragment inside MXStackActivity. The second uses a second account on its own
 * SDK service to create a binder, invite the signed-in user and post two mentions separated by 40
 * ordinary comments, then opens the Highlights tab of MainActivity. The helpers rowOf and texts
 * walk the view tree, and texts collects only TextViews that are shown, so hidden views don't
 * count.
 */
package com.belrazo.binder.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Bookmarks page lists the bookmarked message (not the others) and Remove takes it off; on the Highlights
 * tab a mention of the user opens its binder and Dismiss removes it in the core.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    @Config(application = Application.class)
    public void bookmarkedMessageIsListedAndRemoved() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Max", "marks2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        // Only this comment's feed id is kept, so it is the only one bookmarked.
        String feed = CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "tomatoes need sun")
                .getData().getString("feed_id");
        CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "water the beans");
        CoreTestSupport.send("FEED_SET_FAVORITE", "board_id", binderId, "feed_id", feed);
        // MXStackActivity hosts the fragment whose class name is passed in EXTRA_FRAGMENT and
        // hands it the EXTRA_ARGS bundle, which is empty here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, BookmarkFragment.class.getName());
        intent.putExtra(NavigationUtils.EXTRA_ARGS, new Bundle());
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists.
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        // Lets the fragment's request for bookmarks complete and the list fill.
        CoreTestSupport.idle();

        List<String> shown = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
        // The list of visible texts is the failure message, so a failing run shows what was on
        // screen.
        assertTrue(shown.toString(), shown.contains("tomatoes need sun"));
        assertFalse(shown.contains("water the beans"));
        // findViewById returns the first match; the only row is the bookmarked message, so this is
        // its Remove control.
        screen.findViewById(R.id.layout_dismiss).performClick();
        CoreTestSupport.idle();
        assertFalse(texts(screen.getWindow().getDecorView(), new ArrayList<String>()).contains("tomatoes need sun"));
        CoreTestSupport.stop();
    }

    /**
     * On the home screen (the manifest's application): a mention opens its binder at it (on an earlier page than the
     * newest messages); Dismiss removes the binder's mentions in the core, and the row left keeps its binder's name.
     */
    @Test
    public void mentionOpensItsBinderAndDismissStays() {
        // A second account on a separate SDK service; its requests go through send(lee, null,
        // ...).
        SdkService lee = CoreTestSupport.otherDevice("Lee", "marks2026");
        String kim = CoreTestSupport.signUp("Kim", "marks2026");
        // The signed-in user's id goes into each mentioned_user_ids JSON array and into the later
        // RETRIEVE_LIST query.
        String kimId = AppSession.getInstance().getCurrentUser().getUserId();
        String binderId = CoreTestSupport.send(lee, null, "CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        // emails is a JSON array string built by hand around the single address.
        CoreTestSupport.send(lee, null, "BOARD_INVITE", "board_id", binderId, "emails", "[\"" + kim + "\"]",
                "invite_directly", "true");
        MainActivity home = CoreTestSupport.openHome();
        CoreTestSupport.send(lee, null, "CREATE_COMMENT", "board_id", binderId, "text", "@Kim pick the beans",
                "mentioned_user_ids", "[\"" + kimId + "\"]");
        // Forty comments between the two mentions place the first mention on an earlier page than
        // the newest messages, so opening it has to reach that older page.
        for (int i = 0; i < 40; i++) {
            CoreTestSupport.send(lee, null, "CREATE_COMMENT", "board_id", binderId, "text", "note " + i);
        }
        CoreTestSupport.send(lee, null, "CREATE_COMMENT", "board_id", binderId, "text", "@Kim water the beans",
                "mentioned_user_ids", "[\"" + kimId + "\"]");
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(1);
        // Lets the Highlights tab load the mentions.
        CoreTestSupport.idle();

        View row = rowOf(home.getWindow().getDecorView(), "@Kim pick the beans");
        row.findViewById(R.id.tv_comment).performClick();
        CoreTestSupport.idle();
        // Tapping the comment starts an intent instead of opening the binder directly; its action
        // is asserted before it is delivered.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.belrazo.action.OPEN_BINDER", opened.getAction()); // not "This item has been deleted."
        // onNewIntent is protected, so it is called by reflection to hand the intent back to the
        // home screen, which then starts BinderActivity.
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, opened));
        BinderActivity binder = CoreTestSupport.follow(BinderActivity.class);
        // Advancing the clock two seconds also runs delayed tasks, giving the chat list time to
        // load the page that holds the mention.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(CoreTestSupport.texts(binder.findViewById(R.id.lv_chat_content_list)).contains("@Kim pick the beans"));

        // The row found before the binder opened is reused for Dismiss.
        row.findViewById(R.id.layout_dismiss).performClick();
        CoreTestSupport.idle();
        // The core is asked directly, so the check doesn't depend on what the screen shows.
        Response mentions = CoreTestSupport.send(SdkProvider.getSdk(), kimId, "RETRIEVE_LIST", "property", "mentionmes");
        assertEquals(0, mentions.getData().getList("mentionmes").size());
        // The later mention's row still shows the binder name after the other mention is
        // dismissed.
        assertTrue(texts(rowOf(home.getWindow().getDecorView(), "@Kim water the beans"), new ArrayList<String>()).contains("Garden"));
    }

    /** The list row (a child of the list) that shows the text. */
    private static View rowOf(View view, String text) {
        // Depth-first search that returns the first direct child of a RecyclerView whose shown
        // texts include the given text, or null when none does; a null return makes the caller's
        // next findViewById throw.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // The check is on the parent being a RecyclerView, so the whole row is returned
                // rather than the TextView inside it.
                if (view instanceof RecyclerView && texts(child, new ArrayList<String>()).contains(text)) {
                    return child;
                }
                View found = rowOf(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so texts on hidden parts
        // of the screen are left out.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited in order and append into the same list, which is returned for
        // convenience.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
