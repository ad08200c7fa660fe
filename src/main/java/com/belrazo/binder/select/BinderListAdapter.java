/*
 * Adapter for the binder picker list: it holds UserBoard items, sorts them, filters them by
 * display name and reports two row types. Conversations are type 1 and every other item, or a
 * missing one, is type 0. Row views come from subclasses, because the base bindView and newView
 * throw. Sorting puts the source binder first, then the most recent activity, then the display
 * name. Filtering copies the shared lists under lock on a background pass, and publishResults
 * swaps the result into items on the UI thread.
 */
package com.belrazo.binder.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BinderListAdapter extends BaseContactAdapter<UserBoard> {

    /**
     * Caches a row's child views. newView stores it as the view tag and bindView reads it back, so
     * each bind skips the findViewById lookups.
     */
    public class ViewHolder {
        public BinderCoverContainer cover;
        public TextView title;
        public ImageView accessory;

        public ImageView externalIndicator;
    }

    public BinderListAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // Built lazily and kept in the inherited filter field, so every caller shares one
        // BinderFilter and its captured filteredItems.
        if (filter == null) {
            filter = new BinderFilter();
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        UserBoard binder = super.getItem(position);
        // A position with no item falls back to type 0 rather than failing, keeping the result
        // within getViewTypeCount.
        if (binder == null) {
            return 0;
        }

        return binder.isConversation() ? 1 : 0;
    }

    /**
     * Subclasses must override this and newView, because the adapter has no row layout of its own.
     */
    protected void bindView(View view, Context context, int position) {
        throw new AbstractMethodError();
    }

    protected View newView(Context context, int position, ViewGroup arg2, int itemType) {
        throw new AbstractMethodError();
    }

    /**
     * Board id of the binder the picker was opened from. The sort pins the row with this id to the
     * top.
     */
    private String sourceBinderId;

    public void setSourceBinderId(String sourceBinderId) {
        this.sourceBinderId = sourceBinderId;
    }

    private boolean isSourceBinder(UserBoard binder) {
        // With no source id set, nothing counts as the source, so a board with an empty id is
        // never pinned.
        if (TextUtils.isEmpty(sourceBinderId)) {
            return false;
        }

        return TextUtils.equals(sourceBinderId, binder.getBoardId());
    }

    public void sort() {
        super.sort(sortComparator);
    }

    /**
     * Orders rows newest first. Each row's time is its last feed timestamp when that is above 0,
     * otherwise its updated time. For example, lhs with feed 0 and updated 500 against rhs with
     * feed 300 gives 500 > 300, so the result is -1 and lhs goes first. Equal times fall back to a
     * case-insensitive name order, and a null name on either side counts as equal.
     */
    private Comparator<UserBoard> sortComparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            // current binder first
            if (isSourceBinder(lhs)) {
                return -1;
            }

            if (isSourceBinder(rhs)) {
                return 1;
            }
            long lhs_ts = lhs.getLastFeedTimestamp() > 0 ? lhs.getLastFeedTimestamp() :
                    lhs.getUpdatedTime();
            long rhs_ts = rhs.getLastFeedTimestamp() > 0 ? rhs.getLastFeedTimestamp() :
                    rhs.getUpdatedTime();

            if (lhs_ts > rhs_ts) {
                return -1;
            } else if (lhs_ts < rhs_ts) {
                return 1;
            } else {
                String name1 = SessionUtils.getDisplayName(lhs);
                String name2 = SessionUtils.getDisplayName(rhs);
                if ((name1 != null) && (name2 != null)) {
                    return name1.compareToIgnoreCase(name2);
                }

                return 0;
            }
        }
    };

    public void setScrolling(boolean value) {
    }

    @Override
    protected boolean matchesFilter(UserBoard binder) {
        // Rows whose display name is empty never match, even with no search text, so a filter pass
        // drops them.
        String name = SessionUtils.getDisplayName(binder);

        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (TextUtils.isEmpty(this.constraint)) {
            return true;
        }

        // Case-insensitive substring test against the inherited constraint field, using the
        // English locale on both sides. "Sales" with constraint "AL" becomes "sales".indexOf("al")
        // = 1, which is a match.
        return (name.toLowerCase(Locale.ENGLISH)
                .indexOf(this.constraint.toString().toLowerCase(Locale.ENGLISH)) != -1);
    }

    /**
     * Filtering runs off the UI thread, so reads of the shared lists are copied under lock.
     * filteredItems is captured on the first filter pass, so every later pass starts from the full
     * list rather than the last result.
     */
    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<>(items);
                }
            }

            // Empty search text returns a fresh copy of the full captured list, so publishing it
            // restores every row.
            if ((constraint == null) || (constraint.length() == 0)) {
                ArrayList<UserBoard> list;
                synchronized (lock) {
                    list = new ArrayList<>(filteredItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String filterString = constraint.toString().toLowerCase();

                ArrayList<UserBoard> allValues;
                synchronized (lock) {
                    allValues = new ArrayList<>(filteredItems);
                }
                // Matching runs on the copy outside the lock, so matchesFilter never runs while
                // the lock is held.
                int count = allValues.size();
                ArrayList<UserBoard> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    UserBoard binder = allValues.get(i);

                    if (matchesFilter(binder)) {
                        newValues.add(binder);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces items. Zero matches calls notifyDataSetInvalidated
            // instead of notifyDataSetChanged.
            items = (List<UserBoard>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }
}
