/*
 * Drives the timeline filter list: three fixed entries (all, favorites, unread) followed by the
 * team categories that pass filterHidden, kept in one sorted order. setItems rebuilds and sorts
 * the list, and updateCounts stores the board totals that bindView later shows beside the fixed
 * entries. getItemViewType sorts each row into one of seven kinds, and bindView uses that kind to
 * pick the icon, label and count. setSelected only records the chosen entry, which is tinted with
 * the branding colour the next time rows are bound.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.DisplayNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterAdapter extends ListAdapter2<TeamCategory> {

    /**
     * The three fixed entries are recognised by identity (==) in the comparator, getItemViewType
     * and bindView, so only these exact instances count as the fixed rows.
     */
    public static final TeamCategory allItem = new TeamCategory();
    public static final TeamCategory favoriteItem = new TeamCategory();
    public static final TeamCategory unreadItem = new TeamCategory();

    private TeamCategory selected;
    private int allCount = 0;
    private int favoriteCount = 0;
    private int unreadCount = 0;

    /**
     * Orders the fixed entries first, as all, then favorites, then unread. After them come named
     * categories, compared without regard to case, and then categories with empty or null names,
     * which count as equal to each other. For example, "beta", "", "Alpha" sorts to "Alpha",
     * "beta", "".
     */
    private Comparator<TeamCategory> itemComparator = new Comparator<TeamCategory>() {

        @Override
        public int compare(TeamCategory lhs, TeamCategory rhs) {
            if (lhs == allItem) {
                return -1;
            }
            if (rhs == allItem) {
                return 1;
            }

            if (lhs == favoriteItem) {
                return -1;
            }
            if (rhs == favoriteItem) {
                return 1;
            }

            if (lhs == unreadItem) {
                return -1;
            }
            if (rhs == unreadItem) {
                return 1;
            }

            String nameLhs = lhs.getName();
            String nameRhs = rhs.getName();
            // Only one name is empty, so that side sorts after the other.
            if (org.apache.commons.lang3.StringUtils.isEmpty(nameLhs) && !org.apache.commons.lang3.StringUtils.isEmpty(nameRhs)) {
                return 1;
            }
            if (org.apache.commons.lang3.StringUtils.isEmpty(nameRhs) && !org.apache.commons.lang3.StringUtils.isEmpty(nameLhs)) {
                return -1;
            }

            // Both names are empty, so neither goes first, and compareToIgnoreCase is never
            // reached with a null name.
            if (org.apache.commons.lang3.StringUtils.isEmpty(nameLhs) && org.apache.commons.lang3.StringUtils.isEmpty(nameRhs)) {
                return 0;
            }

            return nameLhs.compareToIgnoreCase(nameRhs);
        }
    };

    private final ColorFilter selectedFilter;
    private final int selectedColor;

    public FilterAdapter(Context context) {
        super(context);
        // The branding tint and colour are read once, so rows bound later keep the values from
        // when the adapter was built.
        selectedFilter = BrandingManager.getInstance().getBrandingColorFilter();
        selectedColor = BrandingManager.getInstance().getBrandingColor2();
    }

    static {
        allItem.setId(UUID.randomUUID().toString());
        allItem.setObjectId("mock");

        favoriteItem.setId(UUID.randomUUID().toString());
        favoriteItem.setObjectId("mock");

        unreadItem.setId(UUID.randomUUID().toString());
        unreadItem.setObjectId("mock");
    }

    /**
     * Returns a new list that leaves out categories marked default or isCategoryThirty. The input
     * collection is not changed.
     */
    private List<TeamCategory> filterHidden(Collection<? extends TeamCategory> items) {
        List<TeamCategory> list = new ArrayList<>();
        for (TeamCategory item : items) {
            if (item.isDefaultCategory() || item.isCategoryThirty()) {
                continue;
            }

            list.add(item);
        }

        return list;
    }

    /**
     * A null list returns early and keeps the old counts. A board can add to both the favorite and
     * the unread count. For example, three boards where one is a favorite with unread items and
     * another is neither give all 3, favorites 1, unread 1. The list is not redrawn here, so the
     * new numbers show when rows are next bound.
     */
    public void updateCounts(List<UserBoard> boards) {
        if (boards == null) {
            return;
        }

        favoriteCount = 0;
        unreadCount = 0;
        for (UserBoard item : boards) {
            if (item.isFavorite()) {
                favoriteCount++;
            }

            if (item.getUnreadFeedCount() > 0) {
                unreadCount++;
            }
        }

        allCount = boards.size();
    }

    @Override
    public int getItemViewType(int position) {
        TeamCategory item = getItem(position);
        if (item == allItem) {
            return 0;
        } else if (item == favoriteItem) {
            return 1;
        } else if (item == unreadItem) {
            return 2;
        } else if (item.isCategoryThirty()) {
            return 3;
        } else if (item.isCategoryTwenty()) {
            return 4;
        } else if (item.isDefaultCategory()) {
            return 5;
        } else {
            return 6;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of kinds getItemViewType returns (0 to 6).
        return 7;
    }

    private boolean isSelected(TeamCategory item) {
        return (selected != null && selected.equals(item));
    }

    @Override
    public void setItems(Collection<? extends TeamCategory> items) {
        super.setNotifyOnChange(false);
        super.clear();
        super.add(allItem);
        super.add(favoriteItem);
        super.add(unreadItem);
        super.addAll(filterHidden(items));
        sort(itemComparator);
        super.notifyDataSetChanged();
    }

    private int itemColor(Context context, TeamCategory category) {
        return isSelected(category) ? selectedColor : ContextCompat.getColor(context, R.color.mxDarkgray);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;
        FilterViewHolder holder = new FilterViewHolder();

        LayoutInflater inflator = LayoutInflater.from(context);
        view = inflator.inflate(R.layout.timeline_filter_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
        holder.name = (TextView) view.findViewById(R.id.filter_name);
        holder.count = (TextView) view.findViewById(R.id.filter_num);

        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TeamCategory item = super.getItem(position);
        if (item == null) {
            return;
        }
        FilterViewHolder holder = (FilterViewHolder) view.getTag();

        holder.name.setTextColor(itemColor(context, item));
        holder.count.setTextColor(itemColor(context, item));

        int count = 0;
        holder.icon.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        switch (getItemViewType(position)) {
            case 0:
                holder.icon.setImageResource(R.drawable.common_timeline);
                holder.name.setText(R.string.All);
                count = allCount;
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.common_dropdown_favorite);
                holder.name.setText(R.string.Favorites);
                count = favoriteCount;
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.common_dropdown_unread);
                holder.name.setText(R.string.Unread);
                count = unreadCount;
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                String name = item.getName() + "(" + view.getResources()
                        .getString(R.string.Business) + ")";
                holder.name.setText(name);
                // For category rows the number shown is the category's index value, not a board
                // count.
                count = item.getIndex();
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                holder.name.setText(item.getName());
                count = item.getIndex();
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.name.setText(R.string.Default_Category);
                count = item.getIndex();
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.name.setText(item.getName());
                count = item.getIndex();
                break;
        }

        // Passing null clears the tint on unselected rows, so a reused icon does not stay
        // coloured.
        holder.icon.setColorFilter(isSelected(item) ? selectedFilter : null);

        // A zero count is hidden with INVISIBLE rather than GONE, so the row keeps its layout.
        holder.count.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.count.setText(String.valueOf(count));
    }

    /**
     * Does not redraw the list, so the new highlight appears on the next bind.
     */
    public void setSelected(TeamCategory item) {
        selected = item;
    }

    private static class FilterViewHolder {

        public TextView name;
        public ImageView icon;
        public TextView count;
    }
}
