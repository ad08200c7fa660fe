package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The bubble a first-time tip is shown in (BubblePopupWindow's bubble view).
 */
public class FteBubble extends FrameLayout {

    public FteBubble(Context context) {
        super(context);
    }
}
