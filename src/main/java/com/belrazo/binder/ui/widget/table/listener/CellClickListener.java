package com.belrazo.binder.ui.widget.table.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.table.model.CellView;

/**
 * Told which row of a table view was tapped.
 */
public interface CellClickListener {
    void onCellClick(View view, CellView cellView);
}
