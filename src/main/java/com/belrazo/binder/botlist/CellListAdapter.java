/*
 * Renders CheckableItem rows whose own getViewType value chooses both the layout made in newView
 * and the binding done in bindView, with all inflation and binding handed to CellViewHelper. Type
 * 3 is a section header, 0, 1 and 4 are cell variants, and any other value gets a menu row whose
 * padding depends on whether the item is enabled.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseContactAdapter;

/**
 * A base adapter for cells
 */
public class CellListAdapter extends BaseContactAdapter<CheckableItem> {
    /**
     * Passed through to CellViewHelper.bindRow on every bind; it starts false and no method here
     * changes it.
     */
    private boolean showDivider = false;

    public CellListAdapter(Context context) {
        super(context);
    }

    private View buildMenuRow(Context context, CheckableItem item) {
        return CellViewHelper.createDisclosureView(context);
    }

    private View buildCellRow(Context context, CheckableItem item) {
        return CellViewHelper.createPlainCellView(context);
    }

    /**
     * Protected, unlike the other builders, so a subclass can supply its own row for type 4.
     */
    protected View buildPlainRow(Context context, CheckableItem item) {
        return CellViewHelper.createCellView(context);
    }

    /**
     * Enabled items get a row with horizontal cell padding; disabled ones get a row with zero
     * padding and no background on its inner layout.
     */
    private View buildSwitchRow(Context context, CheckableItem item) {
        if (item.isEnabled()) {
            return CellViewHelper.createPaddedMenuView(context);
        } else {
            return CellViewHelper.createMenuView(context);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        // view type 3 is a section header
        if (getItemViewType(position) != 3) {
            CellViewHelper.CellViewHolder holder = (CellViewHelper.CellViewHolder) view.getTag();
            CheckableItem item = getItem(position);
            CellViewHelper.bindRow(view, holder, item, showDivider);
        } else {
            CheckableItem item = getItem(position);
            CellViewHelper.bindHeader(view, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CheckableItem item = getItem(position);
        return item.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every getItemViewType result to lie between 0 and this count minus 1,
        // so item view types must stay within 0 to 4.
        return 5;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {

        switch (getItemViewType(position)) {
            case 0:
                return buildCellRow(context, getItem(position));
            case 1:
                return buildMenuRow(context, getItem(position));
            case 3:
                return CellViewHelper.createHeaderView(context);
            case 4:
                return buildPlainRow(context, getItem(position));
            default:
                // Covers type 2 and any other value not listed above.
                return buildSwitchRow(context, getItem(position));
        }
    }
}
