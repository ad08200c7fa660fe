/*
 * Backs a selectable list of binders. Each row shows a name, a cover image, a checkbox and an
 * optional external marker, and tapping a row toggles that binder in a selection list the adapter
 * keeps. The selection is stored apart from the displayed items, so it survives sorting, filtering
 * and row recycling, and bind restores each checkbox from it. sortBinders puts the newest activity
 * first, and the filter narrows items by display name against a snapshot of the list taken on the
 * first filter run.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BinderSelectAdapter extends BaseContactAdapter<UserBoard> implements View.OnClickListener {

    private Comparator<UserBoard> comparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard binderA, UserBoard binderB) {
            // Picks one time for each binder. For a meet, this is its start time if it has
            // started, otherwise its creation time. For anything else, it is the last feed
            // timestamp, or the binder's updated time when that timestamp is 0 or negative.
            long a = binderA.isMeet()
                    ? (binderA.isMeetStarted() ? binderA.getMeetStartTime() : binderA.getCreatedTime())
                    : binderA.getLastFeedTimestamp() <= 0 ? binderA.getBinder().getUpdatedTime() :
                    binderA.getLastFeedTimestamp();
            long b = binderB.isMeet()
                    ? (binderB.isMeetStarted() ? binderB.getMeetStartTime() : binderB.getCreatedTime())
                    : binderB.getLastFeedTimestamp() <= 0 ? binderB.getBinder().getUpdatedTime() :
                    binderB.getLastFeedTimestamp();
            // The order is reversed so that larger times come first. With a = 100 and b = 200 this
            // returns 1, and binder B sorts ahead of A; equal times return 0.
            if (a < b) {
                return 1;
            } else if (a > b) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public BinderSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BinderFilter();
        }
        return filter;
    }

    @Override
    public void onClick(View v) {
        // The row's tag is its ViewHolder and the checkbox's tag is the bound binder, both set in
        // newView and bind. The checkbox is toggled by hand here, and the add is skipped when the
        // binder is already selected, so the list holds no duplicates.
        ViewHolder holder = (ViewHolder) v.getTag();
        UserBoard binder = (UserBoard) holder.checkBox.getTag();
        if (!holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(true);
            if (!selectedBinders.contains(binder)) {
                selectedBinders.add(binder);
            }
        } else {
            holder.checkBox.setChecked(false);
            selectedBinders.remove(binder);
        }
    }

    public void sortBinders() {
        sort(comparator);
    }

    private List<UserBoard> selectedBinders = new ArrayList<>();

    public List<UserBoard> getSelectedBinders() {
        // Returns the live field rather than a copy, so later taps still change the list the
        // caller holds.
        return selectedBinders;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBoard item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(context, item, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int convertViewResId) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each row is inflated without a parent and uses this adapter as its click listener, so a
        // tap anywhere on the row toggles the selection.
        View convertView = inflater.inflate(R.layout.row_category_select_binder, null);
        holder.thumbnail = (RoundedImageView) convertView.findViewById(R.id.iv_binder_thumbnail);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_binder_name);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_binder_checkbox);
        holder.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        ViewInjector.inject(this, convertView);
        convertView.setOnClickListener(this);

        if (convertView != null) {
            convertView.setTag(holder);
        }
        return convertView;
    }

    public class ViewHolder {
        public RoundedImageView thumbnail;
        public TextView nameText;
        public CheckBox checkBox;
        public ImageView externalIndicator;

        public void bind(Context context, UserBoard item, int position) {
            if (item == null) {
                return;
            }

            UserBoard binder = (UserBoard) item;
            nameText.setTag(binder);
            nameText.setText(SessionUtils.getDisplayName(binder));

            String thumbPath = binder.getCoverPath();
            // When the cover path is empty, the web host from FeatureFlags is passed to the image
            // loader instead.
            thumbPath = TextUtils.isEmpty(thumbPath) ? FeatureFlags.getInstance().getWebHost() : thumbPath;
            ImageLoader.loadImage(thumbnail, thumbPath, false);

            checkBox.setTag(binder);
            // Rows are recycled, so the checkbox must be reset from the selection list on every
            // bind rather than keeping the previous item's state.
            checkBox.setChecked(selectedBinders.contains(binder));
            // The marker shows only when the binder is external and the enable_external_indicator
            // boolean resource is on.
            externalIndicator.setVisibility(
                    binder.isExternal() &&
                            BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) ?
                            View.VISIBLE : View.GONE);
        }
    }

    private class BinderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // filtering
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<>(items);
                }
            }

            if (charSequence == null || charSequence.length() == 0) {
                // revert to original results
                ArrayList<UserBoard> list;
                synchronized (lock) {
                    list = new ArrayList<>(filteredItems);
                }
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                String prefix = charSequence.toString().toLowerCase();
                ArrayList<UserBoard> list;
                synchronized (lock) {
                    list = new ArrayList<>(filteredItems);
                }
                int count = list.size();
                ArrayList<UserBoard> binders = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    UserBoard binder = list.get(i);
                    // Matching is decided by matchesFilter, which compares against the adapter's
                    // constraint field rather than charSequence.
                    boolean isMatch = matchesFilter(binder);
                    if (isMatch) {
                        binders.add(binder);
                    }
                }
                filterResults.values = binders;
                filterResults.count = binders.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // refreshing
            items = (List<UserBoard>) filterResults.values;
            // items is replaced by the result. An empty result invalidates the data set instead of
            // reporting a change.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    protected boolean matchesFilter(UserBoard item) {
        String name = SessionUtils.getDisplayName(item);
        // A binder with no display name never matches, even when there is no constraint. Otherwise
        // the test is a case-insensitive substring check: the name "Sales Team" matches "TEAM".
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(constraint)) {
            return true;
        }

        return name.toLowerCase(Locale.ENGLISH).indexOf(constraint.toString().toLowerCase(Locale.ENGLISH)) != -1;
    }

}
