package com.belrazo.binder.ui.widget.table.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SettingsItem;
import com.belrazo.binder.ui.widget.table.model.SettingsSection;
import com.belrazo.binder.ui.widget.uitableview.view.TableViewHeader;

/**
 * Supplies a table view's sections and rows: the count of each, the item of a row and its view.
 */
public abstract class TableViewAdapter<T> {

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public abstract SettingsItem getItemForRow(Context context, CellView cellView);

    public abstract T getItemView(Context context, CellView cellView, SettingsItem item, T cellToReuse);

    public abstract TableViewHeader getHeaderView(Context context, CellView cellView, SettingsSection section,
                                                  TableViewHeader view);

    /**
     * The model of a section's header; an untitled section by default.
     */
    public SettingsSection createCell(Context context, CellView cellView) {
        return new SettingsSection();
    }
}
