package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows currently bound, by adapter position. A row bound again at another position replaces
 * whatever was registered there.
 */
class ItemSource {
    private final SparseArray<SelectableItem> items = new SparseArray<>();

    void addItem(SelectableItem item, int position) {
        int old = items.indexOfValue(item);
        if (old >= 0) {
            items.removeAt(old);
        }
        items.put(position, item);
    }

    SelectableItem getItem(int position) {
        return items.get(position);
    }

    List<SelectableItem> getItems() {
        List<SelectableItem> list = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            list.add(items.valueAt(i));
        }
        return list;
    }
}
