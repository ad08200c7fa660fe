package com.belrazo.binder.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A filterable list adapter over items of T. Subclasses make a row in newView and fill it in
 * bindView. items is what the list shows; filtering keeps the full list in filteredItems (taken
 * on the first filtering) and shows the items that match the constraint.
 */
public abstract class BaseContactAdapter<T> extends BaseAdapter implements Filterable {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final Object lock = new Object();
    protected List<T> items = new ArrayList<>();
    protected List<T> filteredItems;
    protected Filter filter;
    protected CharSequence constraint;
    private boolean notifyOnChange = true;

    public BaseContactAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent, getItemViewType(position));
        bindView(view, context, position);
        return view;
    }

    public List<T> getItems() {
        return items;
    }

    /** The item's row in the list, or -1. */
    public int positionOf(T item) {
        return items.indexOf(item);
    }

    /** The text an item is matched by and picked as; its toString unless a subclass says otherwise. */
    protected CharSequence toDisplayText(Object item) {
        return String.valueOf(item);
    }

    /** Whether an item matches the current constraint; every item matches an empty one. */
    protected boolean matchesFilter(T item) {
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }
        CharSequence text = toDisplayText(item);
        return text != null && text.toString().toLowerCase().contains(constraint.toString().toLowerCase());
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence c) {
                    constraint = c;
                    List<T> source;
                    synchronized (lock) {
                        if (filteredItems == null) {
                            filteredItems = new ArrayList<>(items);
                        }
                        source = new ArrayList<>(filteredItems);
                    }
                    List<T> result = new ArrayList<>();
                    for (T item : source) {
                        if (matchesFilter(item)) {
                            result.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                /** What a picked item puts into an auto-complete field: its display text. */
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    CharSequence text = toDisplayText(resultValue);
                    return text != null ? text : "";
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence c, FilterResults results) {
                    items = (List<T>) results.values;
                    refreshItems(true);
                }
            };
        }
        return filter;
    }

    /** Filters the list by this text. */
    public void setFilterText(CharSequence text) {
        constraint = text;
        getFilter().filter(text);
    }

    /** The text the list is filtered by, or null. */
    public CharSequence getFilterText() {
        return constraint;
    }

    /** Runs the filter again with the current constraint. */
    public void applyFilter() {
        getFilter().filter(constraint);
    }

    public void add(T item) {
        synchronized (lock) {
            items.add(item);
            if (filteredItems != null) {
                filteredItems.add(item);
            }
        }
        refreshItems(notifyOnChange);
    }

    public void addAll(Collection<? extends T> more) {
        synchronized (lock) {
            items.addAll(more);
            if (filteredItems != null) {
                filteredItems.addAll(more);
            }
        }
        refreshItems(notifyOnChange);
    }

    /** Shows these items instead of the current ones (the filter starts over from them). */
    public void setItems(Collection<? extends T> newItems) {
        synchronized (lock) {
            items = new ArrayList<>(newItems);
            filteredItems = null;
        }
        refreshItems(notifyOnChange);
    }

    public void remove(T item) {
        synchronized (lock) {
            items.remove(item);
            if (filteredItems != null) {
                filteredItems.remove(item);
            }
        }
        refreshItems(notifyOnChange);
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
            if (filteredItems != null) {
                filteredItems.clear();
            }
        }
        refreshItems(notifyOnChange);
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            Collections.sort(items, comparator);
        }
        refreshItems(notifyOnChange);
    }

    /** With false, add/remove/clear/sort stop redrawing the list until the next refresh. */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /** Redraws the list now (and turns the redraw on change back on). */
    public void refresh() {
        notifyDataSetChanged();
    }

    protected void refreshItems(boolean notify) {
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        notifyOnChange = true;
        super.notifyDataSetChanged();
    }
}
