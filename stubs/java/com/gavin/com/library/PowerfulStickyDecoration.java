/*
 * A reduced imitation of the library's decoration. Each header view is measured, laid out and
 * drawn afresh on every frame with no cache. Headers are only painted, so they take no taps, while
 * the library lets a group click listener hear them.
 */
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gavin.com.library.listener.PowerfulStickyListener;

/**
 * Stand-in for the StickyDecoration library's sticky group headers (not on Maven Central): rows
 * that share a group name get one header view above the first of them, and the header of the
 * group at the top stays pinned until the next group's header pushes it up.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerfulStickyListener listener;
    private final int groupHeight;

    private PowerfulStickyDecoration(PowerfulStickyListener listener, int groupHeight) {
        this.listener = listener;
        this.groupHeight = groupHeight;
    }

    private String groupName(int position) {
        return position < 0 ? null : listener.getGroupName(position);
    }

    private boolean isFirstInGroup(int position) {
        String name = groupName(position);
        return name != null && (position == 0 || !TextUtils.equals(name, groupName(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || groupName(position) == null) {
                continue;
            }
            if (i != 0 && !isFirstInGroup(position)) {
                continue;
            }
            int bottom = Math.max(groupHeight, child.getTop());
            if (i == 0) {
                // the pinned header moves up as the next group's first row reaches it
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && isFirstInGroup(nextPosition)) {
                        bottom = Math.min(bottom, next.getTop() - groupHeight);
                        break;
                    }
                }
            }
            View header = listener.getGroupView(position);
            if (header == null) {
                continue;
            }
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, width, groupHeight);
            int save = c.save();
            c.translate(parent.getPaddingLeft(), bottom - groupHeight);
            header.draw(c);
            c.restoreToCount(save);
        }
    }

    public static class Builder {
        private final PowerfulStickyListener listener;
        private int groupHeight;

        private Builder(PowerfulStickyListener listener) {
            this.listener = listener;
        }

        public static Builder init(PowerfulStickyListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            this.groupHeight = groupHeight;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(listener, groupHeight);
        }
    }
}
