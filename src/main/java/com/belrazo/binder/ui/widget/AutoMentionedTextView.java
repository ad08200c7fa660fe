package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Text input that offers the adapter's participants when a word starting with '@' is typed. The "@word" goes to the
 * AutoMentionedListener, which filters the adapter; a picked participant is put in as "@name ".
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface AutoMentionedListener {
        void onAutoMention(CharSequence query);
    }

    private AutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        this(context, null);
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(new MentionTokenizer());
    }

    public void setOnAutoMentionedListener(AutoMentionedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        if (listener != null) {
            listener.onAutoMention(text.subSequence(start, end));
        } else {
            super.performFiltering(text, start, end, keyCode);
        }
    }

    /** A token is an '@' and the word after it, the '@' included. */
    static class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@' && !Character.isWhitespace(text.charAt(i - 1))) {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == '@') {
                return i - 1;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            String s = text.toString();
            return (s.startsWith("@") ? s : "@" + s) + " ";
        }
    }
}
