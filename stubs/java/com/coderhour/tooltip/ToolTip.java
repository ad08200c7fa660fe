/*
 * Stand-in for the tooltip popup library the meet screen's annotation menu uses (obfuscated
 * com.coderhour.tooltip.a_2 in the code), which is not served. A small working replacement: a popup window
 * with the given content shown next to an anchor rectangle (window coordinates) on a coloured background.
 */
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class ToolTip extends PopupWindow {
    private final RectF anchor = new RectF();
    private int position = POSITION_ABOVE;

    /** The tip above the anchor (what the meet screen asks for); any other value puts it below. */
    public static final int POSITION_ABOVE = 4;

    public ToolTip(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAnchorRect(RectF rect) {
        anchor.set(rect);
    }

    public void setColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void show(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float y = position == POSITION_ABOVE ? anchor.top - content.getMeasuredHeight() : anchor.bottom;
        showAtLocation(parent, Gravity.NO_GRAVITY, (int) anchor.left, (int) Math.max(0, y));
    }
}
