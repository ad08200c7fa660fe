/*
 * Sets end truncation on an emoji text view in both constructors, so text beyond the line limit
 * ends in an ellipsis.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;

/**
 * Emoji text that ends with an ellipsis on its last allowed line.
 */
public class EmojiocnEllipsizedMultilineTextView extends EmojiconTextView {

    public EmojiocnEllipsizedMultilineTextView(Context context) {
        super(context);
        // This runs after the superclass constructor, so it overrides any ellipsize value set in
        // XML.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EmojiocnEllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
