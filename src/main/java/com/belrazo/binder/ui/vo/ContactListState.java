/*
 * Holds the UI state of one expandable contact list group: header fields (title, count, expanded
 * and loading flags, the OrgUnit shown), its items, a search query and whether rows can be
 * selected. Strings start empty, flags false and the entity null.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

import java.util.ArrayList;
import java.util.List;

public class ContactListState {
    // group
    private String title = "";
    private int count = 0;
    private boolean expanded = false;
    private boolean loading = false;
    private OrgUnit entity = null;

    // items
    private List<ListItem> items = new ArrayList<>();

    private String query = "";
    private boolean selectable = false;

    public void setCount(int count) {
        this.count = count;
    }

    public OrgUnit getEntity() {
        return entity;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns the live list, so changes made through it show up in this state.
     */
    public List<ListItem> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setEntity(OrgUnit group) {
        this.entity = group;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends to the existing list instead of replacing it, so repeated loads accumulate until
     * clearItems runs; a null argument makes addAll throw.
     */
    public void addItems(List<ListItem> items) {
        if (this.items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Empties the list in place, so a reference taken earlier from getItems is emptied too.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
