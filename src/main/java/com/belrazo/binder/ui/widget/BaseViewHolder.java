/*
 * Wraps a RecyclerView row so subclasses fill in bind and, if they choose, the two click hooks.
 * The constructor wires tap and long-press listeners on the row view. These look up the holder's
 * adapter position at the moment of the event and forward it to the hooks.
 */
package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row that binds itself by position. A clickable row hands a tap to onItemClick and a long
 * press to onItemSecondaryClick, each with the row's adapter position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Rows are clickable by default.
     */
    public BaseViewHolder(View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder(View itemView, boolean clickable) {
        super(itemView);
        if (clickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row being removed or not yet laid out reports NO_POSITION, and such taps
                    // are dropped rather than passed on with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(v, position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    // Without a position the long press is left unconsumed; returning true after
                    // the hook marks it as handled.
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    onItemSecondaryClick(v, position);
                    return true;
                }
            });
        }
    }

    public abstract void bind(int position);

    public void onItemClick(View v, int position) {
    }

    public void onItemSecondaryClick(View v, int position) {
    }
}
