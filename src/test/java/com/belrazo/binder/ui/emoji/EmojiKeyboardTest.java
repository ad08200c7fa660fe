package com.belrazo.binder.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** B3: the keyboard, held by a chat-like parent fragment, puts the tapped emoji into its input and backspace removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiKeyboardTest {

    public static class InputFragment extends Fragment
            implements EmojiconGridFragment.OnEmojiconClickListener, EmojiconPagerFragment.OnBackspaceListener {
        EditText input;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout root = new FrameLayout(getContext());
            input = new EditText(getContext());
            root.addView(input);
            FrameLayout keyboard = new FrameLayout(getContext());
            keyboard.setId(R.id.layout_emojicon);
            root.addView(keyboard);
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle state) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_emojicon, EmojiconPagerFragment.newInstance()).commitNow();
        }

        @Override
        public void onEmojiconClick(Emojicon emojicon) {
            EmojiconPagerFragment.insertEmojicon(input, emojicon);
        }

        @Override
        public void onBackspaceClick(View v) {
            EmojiconPagerFragment.deleteBackward(input);
        }
    }

    @Test
    public void tappedEmojiGoesIntoTheInput() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InputFragment host = new InputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        ShadowLooper.idleMainLooper();

        host.input.setText("hi ");
        host.input.setSelection(3);
        GridView grid = host.getView().findViewById(R.id.Emoji_GridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("hi \uD83D\uDE01", host.input.getText().toString());

        host.getView().findViewById(R.id.emojis_tab_6_backspace).performClick();
        assertEquals("hi ", host.input.getText().toString());
    }
}
