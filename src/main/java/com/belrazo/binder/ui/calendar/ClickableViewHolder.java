package com.belrazo.binder.ui.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder that turns a tap anywhere on the row into onItemClick, passing the holder's current
 * adapter position.
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound to an adapter position, so implementations should check for it before
                // indexing data.
                onItemClick(v, ClickableViewHolder.this.getAdapterPosition());
            }
        });
    }

    /**
     * Notify item clicked
     *
     * @param v        The view of item be clicked
     * @param position The position of the item be clicked
     */
    public abstract void onItemClick(View v, int position);

    /**
     * Bind view holder
     *
     * @param listData     The data for binding
     * @param position     The position of the data in the list.
     * @param headFootType The kind of row being bound.
     */
    public abstract void onBindItem(Object listData, int position, int headFootType);

}
