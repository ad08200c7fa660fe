/*
 * Holds one menu entry: an int type, a title, a position and its click listener.
 */
package com.belrazo.binder.fileimport;

import android.view.View;

public final class MenuItem2 {
    private final int type;
    private String text;
    private int label;
    private View.OnClickListener listener;

    /**
     * Public callers always get type 22; only the package-private constructor sets another type.
     */
    public MenuItem2(String title, int position, View.OnClickListener listener) {
        this(22, title, position, listener);
    }

    /**
     * The position is kept in the field named label.
     */
    public int getPosition() {
        return this.label;
    }

    public int getType() {
        return this.type;
    }

    public String getLabel() {
        return this.text;
    }

    public View.OnClickListener getListener() {
        return this.listener;
    }

    MenuItem2(int type, String title, int position, View.OnClickListener listener) {
        this.type = type;
        this.text = title;
        this.label = position;
        this.listener = listener;
    }
}
