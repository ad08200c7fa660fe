/*
 * List adapter that adds a usage cell (view type 5) with a progress bar and a description, and
 * pads every other cell. The inflated usage view is kept in a field so bindUsage can also refresh
 * it from outside the normal bind pass.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.botlist.FilterableCellListAdapter;
import com.belrazo.binder.ui.app.BinderSdkManager;

public class PlanUsageAdapter extends FilterableCellListAdapter {
    /**
     * The most recently inflated usage cell. bindUsage writes into this view, not into the view
     * passed to bindView.
     */
    private View usageView;
    public PlanUsageAdapter(Context context) {
        super(context);
    }

    private void bindUsageCell(View view, Context context, int position) {
        UsageItem usageItem = (UsageItem) getItem(position);
        bindUsage(usageItem);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int defViewType) {
        int viewType = getItemViewType(position);
        // view type 5 is the usage cell
        if (viewType == 5) {
            return createUsageView(context, position);
        }

        View view = super.newView(context, position, parent, defViewType);
        int cellPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        // Every non-usage cell gets row_cell_padding on the left and right. Only types 4 and 1
        // also get a bottom padding of row_cell_top_padding; the rest get none.
        view.setPadding(cellPadding, 0, cellPadding,
                (viewType == 4 || viewType == 1) ?
                        context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding)
                        : 0);
        return view;
    }

    private View createUsageView(Context context, int position) {
        usageView = LayoutInflater.from(context).inflate(R.layout.row_setting_usage_cell, null);
        return usageView;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        int type = getItemViewType(position);
        if (type == 5) {
            bindUsageCell(v, context, position);
        } else {
            super.bindView(v, context, position);
        }
    }

    /**
     * Does nothing until a usage cell has been inflated. A limit of 0 counts as unlimited, and the
     * description then shows the used count and the days left in the cycle.
     */
    public void bindUsage(UsageItem usageItem) {
        if (usageView == null)
            return;

        ProgressBar pbUsage = (ProgressBar) usageView.findViewById(R.id.pb_usage);
        pbUsage.setProgress(usageItem.getProgress());
        TextView tvDescription = (TextView) usageView.findViewById(R.id.tv_description);
        int leftCycle = usageItem.getDaysLeft();
        if (usageItem.getLimit() == 0) {
            tvDescription.setText(BinderSdkManager.getFormattedString(R.string.Unlimited_used_day_left_in_cycle,
                    usageItem.getUsed(), leftCycle));
        } else {
            long quote = usageItem.getLimit() - usageItem.getUsed();
            int sign = quote < 0 ? -1 : quote == 0 ? 0 : 1;
        }
    }
}
