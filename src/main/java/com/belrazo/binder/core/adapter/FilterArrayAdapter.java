/*
 * Backs an autocomplete list of places: the Filter asks the subclass's getAutocomplete for
 * suggestions matching the typed text and swaps the result into places, and getCount, getItem and
 * getView all read that list. The filter follows the platform Filter contract, with
 * performFiltering running off the main thread and publishResults on it, so places is only
 * replaced on the main thread.
 */
package com.belrazo.binder.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of places suggested for the text typed so far. The filter asks getAutocomplete for the places; an
 * implementation may also fill {@link #places} later and notify.
 */
public abstract class FilterArrayAdapter extends BaseAdapter implements Filterable {

    /** A suggested place. */
    public static class PlaceItem {
        public String id;
        public String title;
        public double lat;
        public double lng;

        @Override
        public String toString() {
            // An AutoCompleteTextView converts a picked item with toString by default, so the
            // title is also the text put into the field.
            return title;
        }
    }

    /**
     * publishResults replaces this list as a whole rather than editing it in place.
     */
    protected ArrayList<PlaceItem> places = new ArrayList<>();
    protected String city;
    private final Context context;
    private final int resource;

    public FilterArrayAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public abstract List<PlaceItem> getAutocomplete(CharSequence constraint);

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public PlaceItem getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the row layout must contain a TextView with
        // the id android.R.id.text1.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults empties the list. For any
                // other constraint getAutocomplete must return a non-null list, because its size
                // is read.
                if (constraint != null) {
                    List<PlaceItem> found = getAutocomplete(constraint);
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    // Copied, so later changes to the list that getAutocomplete returned do not
                    // change what the adapter shows.
                    places = new ArrayList<>((List<PlaceItem>) results.values);
                } else {
                    places = new ArrayList<>();
                }
                notifyDataSetChanged();
            }
        };
    }
}
