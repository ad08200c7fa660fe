package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that takes part in a SelectionManager's selection. Its position and item id are the
 * ViewHolder's own.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder implements SelectableItem {
    protected final SelectionManager selectionManager;
    private boolean selectionMode;
    private boolean checked;

    public SelectableViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView);
        this.selectionManager = selectionManager;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }
}
