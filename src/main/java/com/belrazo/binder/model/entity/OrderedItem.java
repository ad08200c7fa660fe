/*
 * Extends UserInfo with an order number, a sequence, a finished check and a local selection flag.
 */
package com.belrazo.binder.model.entity;

public class OrderedItem extends UserInfo {

    private boolean selected;

    public float getOrderNumber() {
        // A missing order number becomes Float.MAX_VALUE, so unnumbered items come last in an
        // ascending sort.
        return getFloat("order_number", Float.MAX_VALUE);
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public boolean isSelected2() {
        return this.selected;
    }

    public boolean isFinished() {
        // Status 30 counts as finished.
        return (getInt("status") == 30);
    }

    public void setSelected2(boolean selected) {
        this.selected = selected;
    }

}
