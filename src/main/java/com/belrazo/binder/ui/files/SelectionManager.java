/*
 * Tracks which list positions are selected and keeps the registered row views in step with that
 * state. Selection lives in a SparseBooleanArray keyed by position. Items registered through
 * addItem are looked up by position and given the current mode and checked flag whenever a
 * position changes or the mode flips. toggleItem acts only while selection mode is on, and
 * single-choice mode clears every other selected position when one is selected.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * UI helper to implement item selection function.
 *
 */
public class SelectionManager {

    /**
     * Deselected positions stay in the array with the value false rather than being removed, so
     * readers must check the value, not just the key.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Holds the rows added by addItem; getItem may return null for a position with no registered
     * row, which updateItem ignores.
     */
    private ItemSource itemSource = new ItemSource();
    private boolean selectionMode;
    /**
     * Only stored here and reported by isSelectAll; nothing in this class changes selectedItems
     * because of it.
     */
    private boolean selectAll;
    private boolean singleChoice = false;

    /**
     * Called on mode changes so every registered row shows or hides its checkbox and re-reads its
     * checked flag.
     */
    private void refreshItems() {
        List<SelectableItem> items = itemSource.getItems();
        for (SelectableItem item : items) {
            updateItem(item);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        refreshItems();
    }

    public void setSingleChoice(boolean choice) {
        singleChoice = choice;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public boolean isSelectAll() {
        return this.selectAll;
    }

    private void updateItem(SelectableItem item) {
        if (item == null) {
            return;
        }
        item.setSelectionMode(selectionMode);
        // A position that was never selected reads false, since SparseBooleanArray.get defaults to
        // false.
        item.setChecked(selectedItems.get(item.getPosition()));
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelected(int position, long id) {
        return selectedItems.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        selectedItems.put(position, selected);
        updateItem(itemSource.getItem(position));
        // in single choice mode, uncheck every other selected item
        if (singleChoice && selected) {
            // Overwriting an existing key changes neither the array's size nor its key order, so
            // iterating by index stays valid. Example: with 2 and 5 selected, setSelected(7, id,
            // true) adds 7 and then sets 2 and 5 to false, leaving getSelectedPositions() as [7].
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                if (key != position && selectedItems.get(key)) {
                    selectedItems.put(key, false);
                    updateItem(itemSource.getItem(key));
                }
            }
        }
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < selectedItems.size(); i++) {
            // Skips the false entries that deselection leaves behind.
            if (selectedItems.valueAt(i)) {
                int position = selectedItems.keyAt(i);
                positions.add(position);
            }
        }
        return positions;
    }

    private boolean toggleSelection(int position, long id) {
        boolean selected = false;
        if (!selectionMode) {
            return selected;
        }

        selected = !isSelected(position, id);
        setSelected(position, id, selected);
        // The return value reports that the tap was handled in selection mode, not whether the
        // position ended up selected.
        selected = true;
        return selected;
    }

    /**
     * Forgets every position, then leaves selection mode.
     */
    public void clearSelection() {
        // Clearing first means the refresh inside setSelectionMode unchecks every registered row.
        selectedItems.clear();
        setSelectionMode(false);
    }

    public void addItem(SelectableItem item, int position, long id) {
        itemSource.addItem(item, position);
        // Syncs a newly added row at once with the current mode and the checked state of its
        // position.
        updateItem(item);
    }
    
    /**
     * add or remove an item from selection list.
     * @param item
     * @return false if it's not in selection mode, no selections will be changed.
     */
    public boolean toggleItem(SelectableItem item) {
        return toggleSelection(item.getPosition(), item.getItemId());
    }
}
