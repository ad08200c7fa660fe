/*
 * Adds a caller-set string key and a value of the item type to ListAdapter2; both are only stored
 * and returned here.
 */
package com.belrazo.binder.botlist;

import android.content.Context;

import com.belrazo.binder.ui.common.ListAdapter2;

public abstract class KeyedAdapter<T> extends ListAdapter2<T> {

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    private String key;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    private T value;

    public KeyedAdapter(Context context) {
        super(context);
    }
}
