/*
 * A Robolectric test that drives a binder screen end to end: it starts the app, signs up, creates
 * a board with CoreTestSupport.send and opens it, then checks the title, the shown tab, the text
 * field and the add-content panel, switches to the to-do tab, and follows the title click into a
 * settings activity. Two helpers read state from the view tree: shownTab finds the visible chat or
 * to-do fragment among the binder container's child fragments, and texts collects the text of
 * every shown TextView.
 */
package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.TodoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder opens on its chat under its name, with the text field shown; "+" opens the add-content panel; the
 * To-do tab switches the content; the title opens its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderScreenTest {

    @Test
    public void binderOpensWithTabsAndSettings() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Bea", "binder2026");
        // The new binder's id comes back in the response data under board_id, and it is the only
        // link between this request and the screen opened next.
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        BinderActivity activity = CoreTestSupport.openBinder(binderId);

        assertEquals("Garden", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shownTab(activity) instanceof ChatFragment);
        assertTrue(activity.findViewById(R.id.et_input).isShown());
        activity.findViewById(R.id.iv_addbutton).performClick();
        assertTrue(activity.findViewById(R.id.layout_chat_buttons).isShown());
        activity.findViewById(R.id.btn_todo).performClick();
        CoreTestSupport.idle();
        assertTrue(shownTab(activity) instanceof TodoFragment);

        activity.findViewById(R.id.layout_title).performClick();
        CoreTestSupport.idle();
        // Under Robolectric the title click only records the intent, so the settings activity is
        // built from that recorded intent to be inspected.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        CoreTestSupport.idle();
        // The settings screen is checked only for some shown text equal to the binder's name,
        // wherever it sits in the tree.
        assertTrue(texts(settings.getWindow().getDecorView(), new ArrayList<String>()).contains("Garden"));
        CoreTestSupport.stop();
    }

    private static Fragment shownTab(BinderActivity activity) {
        Fragment binder = activity.getSupportFragmentManager().findFragmentById(R.id.binder_container);
        // Tabs are child fragments of the fragment in binder_container; the first visible chat or
        // to-do fragment is returned, and null when none is visible, which makes the instanceof
        // checks fail.
        for (Fragment tab : binder.getChildFragmentManager().getFragments()) {
            if (tab.isVisible() && (tab instanceof ChatFragment || tab instanceof TodoFragment)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Appends to out and returns that same list; isShown also requires every ancestor to be
     * visible, so no text under a hidden group is collected, though the walk still visits it.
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
