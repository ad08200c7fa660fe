/*
 * Builds one styled line from a name and a time with a SpannableStringBuilder. The name comes
 * first, bold if asked, then two spaces, then the time in grey at 85% size. A change to
 * setNameTextBold shows only on the next setNameAndTime call.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

/**
 * One line with a person's name followed by a time, the time smaller and grey.
 */
public class NameAndTimeTextView extends AppCompatTextView {
    private boolean nameBold;

    public NameAndTimeTextView(Context context) {
        super(context);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameAndTime(String name, String time) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
            if (nameBold) {
                // The bold span covers only the name, because nothing else has been appended yet.
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(time)) {
            // The separator goes in only between two parts, so a time alone starts at index 0 with
            // no leading spaces.
            if (sb.length() > 0) {
                sb.append("  ");
            }
            // Example: name "Ann" and time "9:05" give "Ann  9:05", with the grey, smaller spans
            // running from 5 to 9.
            int start = sb.length();
            sb.append(time);
            sb.setSpan(new ForegroundColorSpan(Color.GRAY), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new RelativeSizeSpan(0.85f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(sb);
    }

    /** Shows the name in bold from the next setNameAndTime on. */
    public void setNameTextBold(boolean bold) {
        nameBold = bold;
    }
}
