/*
 * Reserves space below each row in getItemOffsets and paints the divider into that space in
 * onDraw, across the list's width inside its padding. Both steps use the same skip check, so a row
 * that gets no gap also gets no line. The check looks up the row's adapter position and item id
 * and lets the listener decide.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin divider under each row of a vertical list; the listener may leave out single dividers.
 * Without a drawable the divider is a 1 px light grey line.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Decides per row whether its divider is left out.
     */
    public interface DividerListener {
        /**
         * The default keeps every divider, so an implementer overrides this only to drop some.
         */
        default boolean shouldSkipDivider(RecyclerView parent, int dividerPos, long headerId) {
            return false;
        }
    }

    private final Drawable divider;
    private DividerListener listener;

    public ListDividerDecoration(Drawable divider) {
        // A ColorDrawable reports an intrinsic height of -1, so height() falls back to 1 px for
        // this default.
        this.divider = divider != null ? divider : new ColorDrawable(Color.rgb(224, 224, 224));
    }

    /**
     * The context is not used, so this behaves like the one-argument constructor.
     */
    public ListDividerDecoration(Context context, Drawable divider) {
        this(divider);
    }

    public void setDividerListener(DividerListener listener) {
        this.listener = listener;
    }

    private int height() {
        // Returns at least 1 px, so a drawable that reports -1 or 0 still gets a visible line.
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private boolean skip(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            // A row with no adapter position, such as one being removed, gets neither space nor
            // line.
            return true;
        }
        // The listener receives the adapter's item id, or NO_ID when there is no adapter.
        long id = parent.getAdapter() != null ? parent.getAdapter().getItemId(position) : RecyclerView.NO_ID;
        return listener != null && listener.shouldSkipDivider(parent, position, id);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, skip(parent, view) ? 0 : height());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skip(parent, child)) {
                continue;
            }
            // The line starts at the child's bottom edge, which is where the gap reserved by
            // getItemOffsets begins.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
