// Stand-in for BubblePopupWindow of the BubbleView library (cpiz), which Maven Central does not
// serve: a PopupWindow around the bubble's content, shown next to an anchor view.
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    private final View bubbleView;

    public BubblePopupWindow(View contentView, View bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setCancelOnTouch(boolean cancel) {
        if (cancel && getContentView() != null) {
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    public View getBubbleView() {
        return bubbleView;
    }

    /**
     * Shows the bubble below the anchor, moved by the offsets; the relative position is kept for
     * the arrow side, which this stand-in does not draw.
     */
    public void showArrowTo(View anchor, RelativePos relativePos, int marginH, int marginV) {
        showAsDropDown(anchor, marginH, marginV);
    }
}
