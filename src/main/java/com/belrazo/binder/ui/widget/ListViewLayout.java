/*
 * Builds a non-scrolling table as plain child views of a vertical LinearLayout. Each refresh
 * clears all children and walks the adapter's sections in order, adding a header view and then one
 * view per row. Sections with no rows are left out entirely, header included. Each row view
 * forwards itself and its section/row CellView to the cell click listener, which is read at tap
 * time, so a later setOnCellClickListener still takes effect.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.table.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.table.listener.CellClickListener;
import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SettingsItem;

/**
 * A short table laid out in full (no scrolling of its own): each section's header, then its rows, as
 * the adapter gives them. A tapped row is reported to the cell click listener.
 */
public class ListViewLayout extends LinearLayout {
    private TableViewAdapter adapter;
    private CellClickListener cellClickListener;

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCellClickListener(CellClickListener listener) {
        this.cellClickListener = listener;
    }

    public void setAdapter(TableViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /**
     * Builds the rows again from the adapter.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Everything is rebuilt from scratch, and no view is reused because the convertView
        // argument is always null.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int section = 0; section < adapter.getSectionCount(); section++) {
            int rows = adapter.getRowCount(section);
            if (rows == 0) {
                continue;
            }
            // A header cell is marked by row -1 and the true flag; the adapter creates a fresh
            // cell for it, which getHeaderView then fills.
            CellView headerCell = new CellView(section, -1, true);
            View header = adapter.getHeaderView(context, headerCell, adapter.createCell(context, headerCell), null);
            // The adapter may return null to show a section without a header.
            if (header != null) {
                addView(header);
            }
            for (int row = 0; row < rows; row++) {
                final CellView cell = new CellView(section, row, false);
                SettingsItem item = adapter.getItemForRow(context, cell);
                // getItemView must return a View; anything else throws ClassCastException at this
                // cast.
                final View rowView = (View) adapter.getItemView(context, cell, item, null);
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cellClickListener != null) {
                            // cell is captured per row, so each listener reports its own section
                            // and row.
                            cellClickListener.onCellClick(rowView, cell);
                        }
                    }
                });
                addView(rowView);
            }
        }
    }

    /**
     * Same as refresh: changes to the adapter's data appear only after one of these two methods is
     * called.
     */
    public void notifyChanged() {
        refresh();
    }
}
