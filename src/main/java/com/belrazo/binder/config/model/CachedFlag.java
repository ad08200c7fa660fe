/*
 * Wraps a single boolean value; getValue returns what the constructor received.
 */
package com.belrazo.binder.config.model;

public class CachedFlag {

    protected boolean value = false;

    public CachedFlag(boolean value,boolean cached) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

}
