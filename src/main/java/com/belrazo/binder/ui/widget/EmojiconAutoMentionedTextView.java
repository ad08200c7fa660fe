/*
 * Extends the mention-aware input with a second listener type and a delete-key hook. The mention
 * listener is adapted to the parent's AutoMentionedListener. Every key event passes through
 * dispatchKeyEvent, which reports a delete press before normal handling.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * The message input: '@' mentions as in AutoMentionedTextView, and a listener told of each delete key press.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {

    public interface OnAutoMentionedListener {
        void onAutoMentioned(CharSequence mention);
    }

    public interface OnDelKeyEventListener {
        void onDelKeyEvent();
    }

    private OnDelKeyEventListener delKeyEventListener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAutoMentionedListener(final OnAutoMentionedListener listener) {
        // A null listener clears the parent's listener, so filtering falls back to the default
        // adapter filtering; otherwise the query is forwarded unchanged.
        setOnAutoMentionedListener(listener == null ? null : new AutoMentionedListener() {
            @Override
            public void onAutoMention(CharSequence query) {
                listener.onAutoMentioned(query);
            }
        });
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN counts, so one press notifies once rather than again on release. The
        // event then still reaches the editor, so the character is deleted as usual.
        if (delKeyEventListener != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            delKeyEventListener.onDelKeyEvent();
        }
        return super.dispatchKeyEvent(event);
    }
}
