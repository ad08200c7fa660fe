/*
 * Plain row model holding a view type, title, subtitle, selectable flag and list position, filled
 * by constructors and setters and read back through getters; identity for equals and hashCode
 * rests only on the view type and position, not on any text.
 */
package com.belrazo.binder.botlist;

public class BaseItem {
    protected int viewType;
    protected CharSequence title;
    protected CharSequence subtitle;
    protected boolean selectable;
    protected int position;

    public BaseItem() {
    }

    public BaseItem withSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match is required, so a CheckableItem never equals a plain BaseItem even
        // with the same type and position.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BaseItem baseItem = (BaseItem) obj;

        if (viewType != baseItem.viewType) return false;
        return position == baseItem.position;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only viewType and position; e.g. viewType 3 and position 2
        // give 31 * 3 + 2 = 95.
        int result = viewType;
        result = 31 * result + position;
        return result;
    }

    /**
     * Unlike the no-argument constructor, this one marks the item selectable.
     */
    public BaseItem(CharSequence title, CharSequence subtitle, int viewType) {
        this.title = title;
        this.subtitle = subtitle;
        selectable = true;
        this.viewType = viewType;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
