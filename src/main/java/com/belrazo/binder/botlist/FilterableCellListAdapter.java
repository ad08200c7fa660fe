/*
 * Adds text search to the cell list through an Android Filter. performFiltering runs off the UI
 * thread, keeps one snapshot of the full item list in filteredItems under lock, and tests each
 * snapshot item against the lowercased query; publishResults then runs on the UI thread and swaps
 * the adapter's items for the matches. Since every search starts from the snapshot, widening a
 * query brings back items an earlier query removed.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class FilterableCellListAdapter extends CellListAdapter implements Filterable {
    /**
     * Decides whether an empty query keeps every item (true) or none; a null query keeps every
     * item either way.
     */
    private boolean showAllOnEmptyQuery = true;

    public FilterableCellListAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // A fresh filter on each call; all instances share the adapter's snapshot and lock.
        return new CellFilter();
    }

    private class CellFilter extends Filter {

        /**
         * Returns whether one of the item's texts contains the given lowercased query.
         */
        protected boolean matches(CheckableItem item, String prefix) {
            if (prefix == null)
                return true;

            if (prefix.length() == 0)
                return showAllOnEmptyQuery;

            // Each text is lowercased before the substring test, e.g. the query "Ann" arrives as
            // "ann" and matches a title "Joanne"; title, subtitle and description are tried in
            // turn and the first hit wins.
            CharSequence label = item.title;
            if (label != null && label.toString().toLowerCase().indexOf(prefix) != -1)
                return true;

            CharSequence subtitle = item.subtitle;
            if (subtitle != null && subtitle.toString().toLowerCase().indexOf(prefix) != -1)
                return true;

            CharSequence description = item.description;
            if (description != null && description.toString().toLowerCase().indexOf(prefix) != -1)
                return true;

            return false;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Once set, filteredItems is not replaced here, so later queries search the items
            // present at the first filter call.
            if (filteredItems == null) {
                synchronized (lock) {
                    // keep a copy of the unfiltered items
                    filteredItems = new ArrayList<>(items);
                }
            }

            final String prefix = constraint != null ? constraint.toString().toLowerCase() : null;

            List<CheckableItem> allValues;
            // Copied under the lock so the loop below walks a private list.
            synchronized (lock) {
                allValues = new ArrayList<>(filteredItems);
            }

            int count = allValues.size();
            final ArrayList<CheckableItem> newValues = new ArrayList<CheckableItem>();

            for (int i = 0; i < count; i++) {
                final CheckableItem value = allValues.get(i);
                if (matches(value, prefix)) {
                    newValues.add(value);
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            items = (List<CheckableItem>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
