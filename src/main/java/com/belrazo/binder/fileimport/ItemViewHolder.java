/*
 * Holds the title and icon views of one import cell, looked up by id once when the holder is
 * created.
 */
package com.belrazo.binder.fileimport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    final TextView title;

    final ImageView icon;

    public ItemViewHolder(final View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_text);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);
    }
}
