/*
 * Binds the string filter names to list rows. The row at selectedPosition gets the branding text
 * color and color filter, and every other row gets dark gray. newView inflates a row and stores a
 * ViewHolder in its tag, and bindView reads that tag back, so bindView only works on rows created
 * by newView. setSelectedPosition does not redraw anything by itself; the caller must notify the
 * adapter afterwards.
 */
package com.belrazo.binder.highlights;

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
import com.belrazo.binder.ui.common.ListAdapter2;

public class FilterAdapter extends ListAdapter2<String> {

    private int selectedPosition = 0;
    /**
     * Both branding values are read once, when the adapter is built, so later branding changes do
     * not reach an existing adapter.
     */
    private final ColorFilter selectedFilter = BrandingManager.getInstance().getBrandingColorFilter();
    private final int selectedTextColor = BrandingManager.getInstance().getBrandingColor2();

    public FilterAdapter(Context ctx) {
        super(ctx);
    }

    private boolean isSelected (int position) {
        return position == selectedPosition;
    }

    @Override
    protected void bindView(View rowView, Context context, int position) {
        ViewHolder holder = (ViewHolder) rowView.getTag();
        rowView.setVisibility(View.VISIBLE);
        holder.name.setTextColor(isSelected(position) ? selectedTextColor : ContextCompat.getColor(context, R.color.mxDarkgray));
        String str = getItem(position);
        holder.name.setText(str);
        // The icon stays hidden in every row, though its color filter still follows the selection.
        holder.icon.setVisibility(View.GONE);
        holder.icon.setColorFilter(isSelected(position) ? selectedFilter : null);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.timeline_filter_item, null);

        holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
        holder.name = (TextView) view.findViewById(R.id.filter_name);

        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }


    private static class ViewHolder {
        public TextView name;
        public ImageView icon;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
