package com.belrazo.binder.ui.widget.table.model;

/**
 * Where a row of a table view sits: its section and row, or the section's header.
 */
public class CellView {
    private final int section;
    private final int row;
    private final boolean header;

    public CellView(int section, int row, boolean header) {
        this.section = section;
        this.row = row;
        this.header = header;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    public boolean isHeader() {
        return header;
    }
}
