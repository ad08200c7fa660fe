/*
 * Renders team categories as list rows, each showing a label and the category's index, with the
 * selected one tinted in the branding color. Rows fall into four view types decided by the
 * category's own flags. Those types drive both the label text in bindView and the order that
 * setCategories sorts into. The owner sets the selection with setSelectedCategory; it is read only
 * at bind time, so the list has to redraw before a change shows.
 */
package com.belrazo.binder.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.CategoryUtils;

import java.util.Comparator;
import java.util.List;

public class CategoryListAdapter extends ListAdapter2<TeamCategory> {

    /**
     * When true, setCategories drops any category flagged by isCategoryTwenty or isCategoryThirty;
     * it is set once in the constructor.
     */
    private boolean hideSystemCategories = false;
    private TeamCategory selectedCategory = null;
    /**
     * Orders rows by ascending view type: thirty categories first, then twenty, then the default,
     * then all others. Each comparison looks up both items' positions in the current list to get
     * their types.
     */
    private Comparator<? super TeamCategory> categoryComparator = new Comparator<TeamCategory>() {
        @Override
        public int compare(TeamCategory lhs, TeamCategory rhs) {
            int left = getItemViewType(items.indexOf(lhs));
            int right = getItemViewType(items.indexOf(rhs));
            return left - right;
        }
    };
    private final int highlightColor;

    public CategoryListAdapter(Context context, boolean hideSystemCategories) {
        super(context);
        this.hideSystemCategories = hideSystemCategories;
        highlightColor = BrandingManager.getInstance().getBrandingColor2();
    }

    /**
     * With no selection no row is highlighted; otherwise matching is left to
     * CategoryUtils.isSameCategory rather than reference equality.
     */
    private boolean isSelectedCategory(final TeamCategory category) {
        if (selectedCategory == null) {
            return false;
        }
        return CategoryUtils.isSameCategory(selectedCategory, category);
    }

    @Override
    protected void bindView(View view, Context context, final int position) {
        final TeamCategory category = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The icon is hidden on every bind, so recycled rows never show one.
        holder.icon.setVisibility(View.GONE);

        // Unselected rows use dark gray for both name and count; the selected row uses the
        // highlight color read once in the constructor.
        int color = BinderSdkManager.getColor(R.color.mxDarkgray);
        if (isSelectedCategory(category)) {
            color = highlightColor;
        }

        if (category != null) {
            switch (getItemViewType(position)) {
                // Thirty categories show their name followed, with no space, by the localized
                // Business string in parentheses.
                case 0:
                    holder.name
                            .setText(category.getName() + "(" + BinderSdkManager.getLocalizedString(R.string.Business) + ")");
                    holder.name.setTextColor(color);
                    holder.count.setText(String.valueOf(category.getIndex()));
                    holder.count.setTextColor(color);
                    break;
                case 1:
                    holder.name.setTextColor(color);
                    holder.name.setText(category.getName());
                    holder.count.setText(String.valueOf(category.getIndex()));
                    holder.count.setTextColor(color);
                    break;
                case 2:
                    holder.name.setTextColor(color);
                    // The default category shows a fixed localized label instead of its stored
                    // name.
                    holder.name.setText(R.string.Default_Category);
                    holder.count.setText(String.valueOf(category.getIndex()));
                    holder.count.setTextColor(color);
                    break;
                case 3:
                    holder.name.setTextColor(color);
                    holder.name.setText(category.getName());
                    holder.count.setText(String.valueOf(category.getIndex()));
                    holder.count.setTextColor(color);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Flags are checked in this order, so a category with several flags takes the first match;
        // 3 covers everything else.
        if (getItem(position).isCategoryThirty()) {
            return 0;
        } else if (getItem(position).isCategoryTwenty()) {
            return 1;
        } else if (getItem(position).isDefaultCategory()) {
            return 2;
        } else {
            return 3;
        }
    }

    public void setSelectedCategory(TeamCategory category) {
        this.selectedCategory = category;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // The view is inflated without a parent. The ViewHolder is stored as the tag because
        // bindView casts the tag back and needs it on every row.
        View view = mInflater.inflate(R.layout.timeline_filter_item, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Nothing here clears the adapter first, so items are added onto whatever it already holds.
     * The sort runs after all adds, so the comparator sees the full list.
     */
    public void setCategories(List<TeamCategory> categories) {
        if (hideSystemCategories) {
            for (TeamCategory category : categories) {
                if (!category.isCategoryTwenty() && !category.isCategoryThirty()) {
                    super.add(category);
                }
            }
        } else {
            super.addAll(categories);
        }
        super.sort(categoryComparator);
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType only ever returns types 0 through 3.
        return 7;
    }

    /**
     * Caches the three child views, looked up once per inflated row, so binds skip findViewById.
     */
    private class ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView count;

        public ViewHolder(View view) {
            super();
            icon = (ImageView) view.findViewById(R.id.filter_icon);
            name = (TextView) view.findViewById(R.id.filter_name);
            count = (TextView) view.findViewById(R.id.filter_num);
        }

    }
}
