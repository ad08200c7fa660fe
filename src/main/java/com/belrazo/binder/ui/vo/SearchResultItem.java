package com.belrazo.binder.ui.vo;

/**
 * A row of a search result list: a binder with its matching feeds, pages, files, to-dos and members
 * below it (each child knows its parent), or a contact. Children are one level deeper than their
 * parent; a collapsed item hides its children.
 */
public class SearchResultItem {

    public enum ItemType {
        ItemBinder, ItemBinderFeed, ItemBinderPage, ItemBinderFile, ItemBinderTodo, ItemBinderUser, ItemContact
    }

    public enum ItemState {
        ItemReadyToLoad, ItemLoading, ItemLoaded
    }

    public enum SectionType {
        SectionBinder, SectionContact
    }

    /** The binder, feed, page, file, to-do or member shown. */
    public Object data;
    /** The contact, team or user shown. */
    public Object value;
    public ItemType type;
    public ItemState state = ItemState.ItemReadyToLoad;
    public String keyword;
    public String query;
    public SearchResultItem parent;

    private final int id;
    private String name;
    private boolean expandable;
    private final boolean checked;
    private final int parentId;
    private final int level;
    private boolean expanded;
    private String description;
    private int childCount;

    public SearchResultItem(int id, String name, boolean expandable, boolean checked, int parentId, int level,
                            boolean expanded) {
        this.id = id;
        this.name = name;
        this.expandable = expandable;
        this.checked = checked;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    /** The row's depth in the binder search lists (the same number as the level). */
    public int getIndex() {
        return level;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isReadyToLoad() {
        return state == ItemState.ItemReadyToLoad;
    }

    public boolean isLoading() {
        return state == ItemState.ItemLoading;
    }

    public boolean isLoaded() {
        return state == ItemState.ItemLoaded;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
