package com.belrazo.binder.model.entity;

public class KeyValueEntry extends BaseEntity {

    /**
     * Get value of the entry.
     *
     * @return value
     */
    public String getValue() {
        return getString("value");
    }

    /**
     * Get name of the entry.
     *
     * @return key
     */
    public String getName() {
        // The name comes from the "key" property, not from "name".
        return getString("key");
    }
}
