/*
 * Draws a 4 dp stripe in a settable colour down the left edge of a RelativeLayout, over its
 * background and under its children, which are drawn after onDraw.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A row with a thin coloured label along its left edge (meets and invitations in the timeline).
 */
public class ColorLabelRelativeLayout extends RelativeLayout {
    private final Paint labelPaint = new Paint();
    private final float labelWidth;

    public ColorLabelRelativeLayout(Context context) {
        this(context, null);
    }

    public ColorLabelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelWidth = 4 * context.getResources().getDisplayMetrics().density;
        // ViewGroups skip onDraw by default, so without this the stripe is never drawn.
        setWillNotDraw(false);
    }

    /**
     * Until this is called, the stripe uses the Paint's default colour, black.
     */
    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, labelWidth, getHeight(), labelPaint);
    }
}
