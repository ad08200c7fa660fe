package com.belrazo.binder.model.entity;

public class Todo2 extends BaseEntity {
    public String getName() {
        return getString("name");
    }

    /**
     * False when there is no SDK client.
     */
    public boolean isCompleted() {
        return getBoolean("is_completed");
    }
}
