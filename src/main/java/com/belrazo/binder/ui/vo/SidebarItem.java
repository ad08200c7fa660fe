package com.belrazo.binder.ui.vo;

/**
 * An entry of the search sidebar: the id its click dispatches on, its icon and its title.
 */
public class SidebarItem {
    private final int id;
    private final int iconRes;
    private String title;

    public SidebarItem(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
