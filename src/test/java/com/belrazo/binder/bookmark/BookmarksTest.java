package com.belrazo.binder.bookmark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.bookmarks.MentionMeFragment;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * H5: the Bookmarks page lists the bookmarked message (not the others) and Remove takes it off; the Mentions
 * page shows the message that mentions the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksTest {

    @Test
    public void bookmarkedMessageIsListedAndRemoved() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Max", "marks2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        String feed = CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "tomatoes need sun")
                .getData().getString("feed_id");
        CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "water the beans");
        CoreTestSupport.send("FEED_SET_FAVORITE", "board_id", binderId, "feed_id", feed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, BookmarkFragment.class.getName());
        intent.putExtra(NavigationUtils.EXTRA_ARGS, new Bundle());
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        List<String> shown = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("tomatoes need sun"));
        assertFalse(shown.contains("water the beans"));
        screen.findViewById(R.id.layout_dismiss).performClick();
        CoreTestSupport.idle();
        assertFalse(texts(screen.getWindow().getDecorView(), new ArrayList<String>()).contains("tomatoes need sun"));
        CoreTestSupport.stop();
    }

    @Test
    public void mentionShowsItsMessage() {
        CoreTestSupport.startApp();
        String kim = CoreTestSupport.signUp("Kim", "marks2026");
        String kimId = AppSession.getInstance().getCurrentUser().getUserId();
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Lee", "marks2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        CoreTestSupport.send("BOARD_INVITE", "board_id", binderId, "emails", "[\"" + kim + "\"]", "invite_directly", "true");
        CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "@Kim pick the beans",
                "mentioned_user_ids", "[\"" + kimId + "\"]");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.send("LOGIN", "type", "email", "email", kim, "password", "marks2026");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, MentionMeFragment.class.getName());
        intent.putExtra(NavigationUtils.EXTRA_ARGS, new Bundle());
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        List<String> shown = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("@Kim pick the beans"));
        CoreTestSupport.stop();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
