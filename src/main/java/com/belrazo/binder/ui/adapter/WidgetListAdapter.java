/*
 * RecyclerView adapter whose item count is always 0, so while that holds RecyclerView has no
 * positions to create or bind. onCreateViewHolder returns null and binding does nothing.
 */
package com.belrazo.binder.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belrazo.binder.ui.widget.BaseViewHolder;

public class WidgetListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
