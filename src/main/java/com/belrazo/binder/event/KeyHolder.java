/*
 * Wraps one name string, set at construction and read through getName.
 */
package com.belrazo.binder.event;

public class KeyHolder {
    private String name;

    public KeyHolder(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
