package com.belrazo.binder.ui.widget.table.model;

/**
 * A section of a settings table; its title is shown in the section header (none when null).
 */
public class SettingsSection {
    private CharSequence title;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
