package com.belrazo.binder.ui.files;

/**
 * A bound row that SelectionManager can check and switch in and out of selection mode.
 */
public interface SelectableItem {
    int getPosition();

    long getItemId();

    void setSelectionMode(boolean selectionMode);

    void setChecked(boolean checked);

    boolean isChecked();
}
