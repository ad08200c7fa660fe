/*
 * A vertical, clickable pair of an icon above a centered label, built in code. The setters forward
 * to the two child views. Enabling or disabling the button applies the same state to both
 * children.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A call screen's button: an icon over its label (the keypad button of a call).
 */
public class MeetBgCallButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public MeetBgCallButton(Context context) {
        this(context, null);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Clicks land on this container rather than on the icon or the label.
        setClickable(true);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children do not take on their parent's enabled state by themselves, so it is copied to
        // each one.
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }
}
