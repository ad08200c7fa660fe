/*
 * Shows the MenuItem2 array from setItems as cells with an icon and a label, and puts each item's
 * own click listener on the whole cell. Cloud types get view type 1, which inflates a cell layout
 * without a colour filter.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

class ImportAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems only swaps the array, so
     * callers must call notifyDataSetChanged themselves.
     */
    private MenuItem2[] items = new MenuItem2[0];

    private final Context context;

    public ImportAdapter(final Context context) {
        this.context = context;
    }

    public void setItems(MenuItem2[] list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 for types that AddMenuRules marks as cloud types, 0 for all others;
        // onCreateViewHolder picks the layout from this value.
        int type = items[position].getType();
        if(AddMenuRules.isCloudType(type)) {
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final MenuItem2 item = items[position];
        // The image resource is the value of getPosition().
        holder.icon.setImageResource(item.getPosition());
        // On Android Q and later, the icon background is tinted black while dark mode is on.
        if (this.context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (KeyboardUtils.isDarkModeEnabled(this.context)) {
                holder.icon.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
            }
        }
        holder.title.setText(item.getLabel());
        holder.itemView.setOnClickListener(item.getListener());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        if(viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new ItemViewHolder(view);
    }
}
