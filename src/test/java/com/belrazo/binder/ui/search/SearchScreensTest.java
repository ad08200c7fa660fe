/*
 * Searches from two screens against binders and comments created through CoreTestSupport. search
 * types a keyword, fires the IME search action, idles, and uses texts to collect every visible
 * TextView in the window, so results are checked as the strings on screen. Global search, started
 * from the home screen button, must list the two binders whose names contain the keyword, leave
 * out the third, and end in an OPEN_BINDER intent after two taps on the found binder. Binder
 * search, started from the binder's search button, must list one matching message and open the
 * binder at it.
 */
package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.vo.SearchResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword finds the user's binders (global search, from the home screen; a binder found opens) and a
 * binder's messages (search in a binder, from the binder's screen; a message found opens the binder at it).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Test
    public void globalSearchFindsBindersAndOpensOne() {
        CoreTestSupport.signUp("Gus", "search2026");
        CoreTestSupport.send("CREATE_BOARD", "name", "Garden");
        CoreTestSupport.send("CREATE_BOARD", "name", "Gardening tips");
        CoreTestSupport.send("CREATE_BOARD", "name", "Budget");
        MainActivity home = CoreTestSupport.openHome();
        home.findViewById(R.id.global_search_button).performClick();
        // The search screen is built from the intent the home screen recorded when its search
        // button was clicked.
        Activity screen = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        List<String> shown = search(screen, "Garden");
        // The heading counts the two matches, Garden and Gardening tips, while Budget must not
        // appear anywhere on screen.
        assertTrue(shown.toString(), shown.contains("Binders (2)") && shown.contains("Gardening tips") && !shown.contains("Budget"));

        // a server-listed binder expands to its matches on the first tap and opens on the next
        ListView results = (ListView) screen.findViewById(android.R.id.list);
        // Each pass rescans the list because the first tap changes the rows and shifts positions.
        // Only the first row named exactly Garden is clicked per pass, with a null view and the
        // position used as the id.
        for (int tap = 0; tap < 2; tap++) {
            for (int i = 0; i < results.getCount(); i++) {
                Object row = results.getItemAtPosition(i);
                if (row instanceof SearchResultItem && "Garden".equals(((SearchResultItem) row).getName())) {
                    results.performItemClick(null, i, i);
                    CoreTestSupport.idle();
                    break;
                }
            }
        }
        // After the second pass the screen's next started intent must be the open-binder action.
        assertEquals("com.belrazo.action.OPEN_BINDER", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void binderSearchFindsMessagesAndOpensOne() {
        CoreTestSupport.signUp("Ida", "search2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "tomatoes need sun");
        CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "water the beans");
        // The binder is opened by tapping its name on the home screen, and the search screen is
        // reached from the binder screen's search button.
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Garden");
        CoreTestSupport.follow(BinderActivity.class).findViewById(R.id.btn_search).performClick();
        Activity screen = CoreTestSupport.follow(BinderSearchActivity.class);
        List<String> shown = search(screen, "tomatoes");
        assertTrue(shown.toString(), shown.contains("Messages (1)") && shown.contains("Ida: tomatoes need sun"));

        // the message found opens the binder at it
        CoreTestSupport.tap(screen, "Ida: tomatoes need sun");
        // The intent is read from the application, since the tap that opens the binder may be
        // started from a screen other than the search activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.action.OPEN_BINDER", open.getAction());
        assertEquals("feed", open.getStringExtra("sequence_type"));
    }

    /**
     * Idles first so the screen's initial loading has finished before the keyword is set.
     * onEditorAction with IME_ACTION_SEARCH acts like pressing search on the keyboard.
     */
    private static List<String> search(Activity screen, String keyword) {
        CoreTestSupport.idle();
        EditText input = (EditText) screen.findViewById(R.id.msb_keyword);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CoreTestSupport.idle();
        return texts(screen.getWindow().getDecorView(), new ArrayList<String>());
    }

    /**
     * Depth-first walk in layout order. isShown excludes views hidden directly or through a hidden
     * ancestor, and all hits go into the caller's list, which is also returned.
     */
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
