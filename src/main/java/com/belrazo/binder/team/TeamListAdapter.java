/*
 * Backs the team list: each row wraps a Team, rows are deduplicated on add, sorted by section and
 * then by name, and filtered by a case-insensitive substring of the cached name. Section numbers
 * come from the first character of each item's section, and a row shows its section header only
 * when it is the first row of that section. In selectable mode, rows show a checkbox bound to the
 * item's header flag in place of the accessory arrow. Filtering runs through TeamFilter, which
 * keeps a snapshot of the list so that each later query starts from it.
 */
package com.belrazo.binder.team;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This class is the list adapter for team list.
 */
public class TeamListAdapter extends BaseContactAdapter<ListItem> implements SectionIndexer {
    private static final String TAG = TeamListAdapter.class.getSimpleName();
    /**
     * Chooses between the checkbox and the accessory in bindView; the fragment sets it from its
     * select mode.
     */
    private boolean selectable;

    public TeamListAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and then reused, so its snapshot of the list survives from one query
        // to the next.
        if (filter == null) {
            filter = new TeamFilter();
        }
        return filter;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan that returns the first row whose uppercased section starts with the given
        // character code, or -1 when none does.
        for (int i = 0; i < super.getCount(); i++) {
            if (super.getItem(i).getSection().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the section's first character as the section number, so section "B" maps to 66.
        return super.getItem(position).getSection().charAt(0);
    }

    @Override
    protected boolean matchesFilter(ListItem item) {
        if (item == null) {
            return false;
        }

        // With no filter text, every non-null item passes; an item with no cached name never
        // matches a non-empty filter.
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }

        String name = item.getCachedName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Both sides are lowercased with the English locale, so the match ignores case: filter
        // "des" matches "Design Team".
        String str = constraint.toString().toLowerCase(Locale.ENGLISH);
        name = name.toLowerCase(Locale.ENGLISH);
        if (name.indexOf(str) != -1) {
            return true;
        }
        return false;
    }

    public void sortItems() {
        super.sort(comparator);
    }

    @Override
    public void add(ListItem item) {
        // Rejects an item whose wrapped entity equals one already present, so repeated loads or
        // create events leave one row per team; the check is linear in the row count.
        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = getItem(i);
            Object team1 = listItem.getItem();
            Object team2 = item.getItem();
            if (team1.equals(team2)) {
                Log.d(TAG, "add: has the item");
                return;
            }
        }

        super.add(item);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void removeMember(BaseEntity user) {
        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = getItem(i);
            Object entity = listItem.getItem();
            // Matches by reference, so only that exact entity instance is removed, and at most one
            // row goes.
            if (entity == user) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    /**
     * Compares with equals, unlike removeMember, and returns the adapter position of the first
     * match, or -1 when there is none.
     */
    public int indexOfMember(BaseEntity user) {
        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = getItem(i);
            Object entity = listItem.getItem();
            if (entity.equals(user)) {
                Log.d(TAG, "add: has the item");
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        ListItem listItem = getItem(position);
        // Every row is expected to wrap a Team, because this cast assumes it.
        Team team = (Team) listItem.getItem();
        String teamName = team.getName();
        if (team.isOwner()) {
            // An owned team's title is its name followed by the localized Owned label in
            // parentheses.
            teamName += " (" + BinderSdkManager.getLocalizedString(R.string.Owned) + ")";
        }
        holder.title.setText(teamName);
        int memberCount = team.getMembersCount();
        // The subtitle is the member count followed by a localized label, for example "5 Members".
        holder.subtitle.setText(memberCount + " " + BinderSdkManager.getLocalizedString(R.string.Members));
        holder.avatar.setCornerRadius(0);
        holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        // The item's header flag doubles as its selection state; the fragment flips it on tap.
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(listItem.isHeader());
        holder.accessory.setVisibility(selectable ? View.GONE : View.VISIBLE);
        updateSectionHeader(listItem, holder, position);
    }

    @Override
    protected View newView(Context context, final int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        final View view = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
        holder.sectionHeader = (TextView) view.findViewById(R.id.catalog);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.team_avatar);
        holder.avatar.setBorder(1, 0xffdddddd);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.accessory = (ImageView) view.findViewById(R.id.iv_accessory);
        ViewInjector.inject(this, view);
        view.setTag(holder);
        return view;
    }

    private void updateSectionHeader(final ListItem listItem, final ViewHolder holder,
                                     final int position) {
        // Compares this row with the first row of its section: with sections A, A, B, rows 0 and 2
        // show the headers "A" and "B", and row 1 hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            String title = listItem.getSection();
            holder.sectionHeader.setVisibility(View.VISIBLE);
            holder.sectionHeader.setText(title);
        } else {
            holder.sectionHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Places section "@" before all others and "#" after all others, then orders the remaining
     * sections by string comparison and breaks ties by team name, ignoring case; the sections @,
     * C, #, B sort as @, B, C, #.
     */
    private Comparator<ListItem> comparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            if ((item1.getSection().equals("@") && !item2.getSection().equals("@"))
                    || (item2.getSection().equals("#") && !item1.getSection().equals("#"))) {
                return -1;
            } else if ((item1.getSection().equals("#") && !item2.getSection().equals("#"))
                    || (item2.getSection().equals("@") && !item1.getSection().equals("@"))) {
                return 1;
            }

            int res = item1.getSection().compareTo(item2.getSection());
            if (res != 0) {
                return res;
            } else {
                Team user1 = (Team) item1.getItem();
                Team user2 = (Team) item2.getItem();
                return user1.getName().compareToIgnoreCase(user2.getName());
            }
        }
    };

    private static class ViewHolder {
        public TextView sectionHeader;
        public TextView title;
        public TextView subtitle;
        public ImageView indicator;
        public MXAvatarImageView avatar;
        public CheckBox checkBox;
        public ImageView accessory;
    }

    public interface TeamItemListener {
    }

    public void setItemListener(TeamItemListener listener) {
    }

    private class TeamFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The first run copies the current rows under the lock; later runs reuse that copy, so
            // a shorter query can bring back rows that a longer one dropped.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<>(items);
                }
            }

            // An empty constraint returns a copy of the whole snapshot.
            if (TextUtils.isEmpty(constraint)) {
                ArrayList<ListItem> list;
                synchronized (lock) {
                    list = new ArrayList<>(filteredItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                constraint.toString().toLowerCase();
                ArrayList<ListItem> allValues;
                synchronized (lock) {
                    allValues = new ArrayList<>(filteredItems);
                }

                final int count = allValues.size();
                final ArrayList<ListItem> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final ListItem value = allValues.get(i);
                    // matchesFilter tests each row against the adapter's constraint field.
                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the displayed rows with the result; when nothing
            // matches, the data set is invalidated and no change is signaled.
            items = (List<ListItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
