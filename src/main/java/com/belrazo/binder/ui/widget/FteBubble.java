package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.R;

/**
 * The rounded bubble that holds a first-time tip; a BubblePopupWindow shows it next to the view the tip is about.
 */
public class FteBubble extends LinearLayout {

    public FteBubble(Context context) {
        this(context, null);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.fte_bubble_background);
    }
}
