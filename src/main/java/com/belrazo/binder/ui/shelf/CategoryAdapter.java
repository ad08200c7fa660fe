/*
 * Shows each TeamCategory as a row that displays only the category name. newView inflates the row
 * layout once and stores a ViewHolder in the row's tag. bindView later reads that tag back and
 * fills in the name for the item at the position, so a recycled row must have come through newView
 * first.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.ViewInjector;

public class CategoryAdapter extends ListAdapter2<TeamCategory> {
    public CategoryAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the row's name view so binding does not search the layout again.
     */
    public class ViewHolder {
        public TextView nameView;

        public void bind(Context context, TeamCategory category, int position) {
            // A null item leaves the row's previous text in place.
            if (category == null) return;
            nameView.setText(category.getName());
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        TeamCategory category = (TeamCategory)getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bind(context, category, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        if (itemView != null) {
            itemView.setTag(holder);
        }
        ViewInjector.inject(this, itemView);
        return itemView;
    }
}
