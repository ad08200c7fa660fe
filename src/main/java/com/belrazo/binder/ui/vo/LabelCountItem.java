/*
 * Holds a label with a count, an optional description and a selection flag; label and count are
 * fixed by the constructors, and only the selection can change afterwards.
 */
package com.belrazo.binder.ui.vo;

/**
 * Labeled count view
 */
public class LabelCountItem {
    private String label;
    private int count;
    private boolean selected;
    private String description;

    /**
     * Leaves the description null, so getDescription returns null for items built this way.
     */
    public LabelCountItem(String label, int c) {
        this.label = label;
        this.count = c;
    }

    public LabelCountItem(String label, int c, String desc) {
        this.label = label;
        this.count = c;
        this.description = desc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
