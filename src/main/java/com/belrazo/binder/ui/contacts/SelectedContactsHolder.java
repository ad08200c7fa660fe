/*
 * Holds the current contact selection as one lazily created, process-wide instance: a string key
 * to list item map kept in insertion order, plus a multi-select flag. Access to the map is
 * synchronized on the map itself, and getItems returns a copy, so callers can iterate without
 * holding the lock.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectedContactsHolder {
    private boolean multiSelect;
    private Map<String, ListItem<MemberInfo>> items = new LinkedHashMap<>();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static SelectedContactsHolder instance;

    public static SelectedContactsHolder getInstance() {
        if (instance == null) {
            synchronized (SelectedContactsHolder.class) {
                if (instance == null)
                    instance = new SelectedContactsHolder();
            }
        }
        return instance;
    }

    public void setMultiSelect(boolean select) {
        multiSelect = select;
    }

    public List<ListItem<MemberInfo>> getItems() {
        synchronized (items) {
            return new ArrayList<>(items.values());
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void addItem(String key, MemberInfo item) {
        synchronized (items) {
            // Empty keys and keys already present are ignored, so the first item added under a key
            // is kept.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(key)&& !items.containsKey(key)) {
                items.put(key, ListItem.ofContact(item));
            }
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        // Resets the flag as well as the items.
        multiSelect = false;
    }

}
