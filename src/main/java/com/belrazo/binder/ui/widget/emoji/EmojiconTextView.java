package com.belrazo.binder.ui.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of one emoji key; the platform font draws the emoji.
 */
public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
