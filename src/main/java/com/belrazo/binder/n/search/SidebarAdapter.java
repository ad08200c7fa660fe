/*
 * Adapts an in-memory list of sidebar items to a list widget. addItem appends and announces the
 * change, and getView binds an item's title and icon onto a single TextView row, reusing the
 * recycled row when the list passes one in.
 */
package com.belrazo.binder.n.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.SidebarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search sidebar's list: one row per item (icon and title); a row's id is its item's id.
 */
public class SidebarAdapter extends BaseAdapter {
    private final Context context;
    private final List<SidebarItem> items = new ArrayList<>();

    public SidebarAdapter(Context context) {
        this.context = context;
    }

    public void addItem(SidebarItem item) {
        items.add(item);
        // One change notification goes out per added item, after which the list asks getCount and
        // getView again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SidebarItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the items, not from positions, so an id handed to a click listener names
        // the item; duplicate ids are not checked.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the only layout inflated here, simple_list_item_1, has a TextView
        // at its root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        SidebarItem item = getItem(position);
        view.setText(item.getTitle());
        // The icon sits left of the title at its own size; a resource id of 0 leaves that side
        // empty.
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
        return view;
    }
}
