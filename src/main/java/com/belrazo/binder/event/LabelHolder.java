/*
 * Wraps one name string, set at construction and read through getName.
 */
package com.belrazo.binder.event;

public class LabelHolder {
    private String name;

    public LabelHolder(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
