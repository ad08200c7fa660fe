/*
 * Two Robolectric tests of the emoji keyboard in a binder's chat: each signs up, opens a new
 * binder and taps the emoji button, then works the keyboard's grids through performItemClick and
 * checks the text of the chat input. The symbols helper searches the keyboard's view tree for the
 * grid whose first item is the sun emojicon.
 */
package com.belrazo.binder.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a binder's chat the emoji button opens the keyboard; the tapped emoji goes into the input and backspace
 * removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {

    @Test
    public void tappedEmojiGoesIntoTheInput() {
        CoreTestSupport.signUp("Emi", "smile2026");
        BinderActivity activity = CoreTestSupport.openBinder(
                CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id"));
        // These ids come from the SDK's R class, which holds the keyboard's layout.
        activity.findViewById(R.id.iv_emoji).performClick();
        CoreTestSupport.idle();
        assertTrue(activity.findViewById(R.id.layout_emojicon).isShown());

        EditText input = activity.findViewById(R.id.et_input);
        input.setText("hi ");
        // The cursor is set at the end of "hi " (length 3), so the emoji goes in after it and
        // backspace removes only the emoji.
        input.setSelection(3);
        GridView grid = activity.findViewById(R.id.Emoji_GridView);
        // Position 1 of the first grid found is tapped; the expected text is "hi " followed by
        // that item's two UTF-16 chars.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("hi \uD83D\uDE01", input.getText().toString());

        // One backspace press removes the whole two-char emoji, leaving "hi ".
        activity.findViewById(R.id.emojis_tab_6_backspace).performClick();
        assertEquals("hi ", input.getText().toString());
    }

    /** The symbols tab (twenty symbols, under one page) shows them, and a tapped one goes into the input. */
    @Test
    public void symbolsTabShowsItsEmoji() {
        CoreTestSupport.signUp("Emi", "smile2026");
        BinderActivity activity = CoreTestSupport.openBinder(
                CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id"));
        activity.findViewById(R.id.iv_emoji).performClick();
        CoreTestSupport.idle();
        activity.findViewById(R.id.emojis_tab_5_punctuation).performClick();
        CoreTestSupport.idle();

        GridView grid = symbols(activity.findViewById(R.id.layout_emojicon));
        assertNotNull(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The input starts empty, so the tapped first symbol is its whole text.
        assertEquals("\u2600", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }

    /** The grid under v whose first emoji is the sun, the first symbol. */
    private static GridView symbols(View v) {
        // A grid matches when its first adapter item equals a new Emojicon built from the same
        // string, so the check rests on Emojicon's equals.
        if (v instanceof GridView && new Emojicon("\u2600").equals(((GridView) v).getItemAtPosition(0))) {
            return (GridView) v;
        }
        // The loop condition also fails for views that are not groups, so a leaf that is not the
        // grid returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView found = symbols(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
