package com.belrazo.binder.ui.widget.table.model;

/**
 * The category row: the binder's category name in the category's colour.
 */
public class CategoryItem extends SettingsItem {
    private String name;
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getNameColor() {
        return color;
    }
}
