/*
 * Backs a ListView with the list held in items. getView reuses a recycled row or asks the
 * subclass's newView for one, then always calls bindView, so bindView must reset every field of
 * the row. Each mutator changes items and then calls changed, which refreshes only while
 * notifyOnChange holds. Because notifyDataSetChanged turns it back on, switching it off covers
 * just one batch.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over a list of T: subclasses make a row in newView (once per recycled row) and
 * fill it in bindView. Each change of the list refreshes the view unless setNotifyOnChange(false)
 * holds it back until the next notifyDataSetChanged.
 */
public abstract class ListAdapter2<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater mInflater;
    /**
     * Owned by the adapter: setItems copies elements in, so later changes to the caller's
     * collection are not seen here.
     */
    protected List<T> items = new ArrayList<>();
    private boolean notifyOnChange = true;
    private T selectedItem;

    public ListAdapter2(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(context, position, parent, getItemViewType(position));
        }
        bindView(view, context, position);
        return view;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Turned back on after every refresh. So setNotifyOnChange(false), then several changes,
        // then this call gives one refresh, and later changes refresh on their own again.
        notifyOnChange = true;
    }

    private void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setItems(Collection<? extends T> newItems) {
        items.clear();
        // A null collection just leaves the list empty.
        if (newItems != null) {
            items.addAll(newItems);
        }
        changed();
    }

    public void add(T item) {
        items.add(item);
        changed();
    }

    public void addAll(Collection<? extends T> more) {
        // Unlike setItems, a null collection here throws NullPointerException.
        items.addAll(more);
        changed();
    }

    public void insert(T item, int index) {
        items.add(index, item);
        changed();
    }

    public void remove(T item) {
        // Removes only the first element equal to item; if item is absent, nothing changes but the
        // list still refreshes.
        items.remove(item);
        changed();
    }

    public void clear() {
        items.clear();
        changed();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        changed();
    }

    /**
     * Marks the item as the selected one.
     */
    public void selectItem(T item) {
        selectedItem = item;
        changed();
    }

    public T getSelectedItem() {
        return selectedItem;
    }
}
