/*
 * Adapts a TeamCategory to the Category interface, copying its sequence, name and default flag
 * into final fields in the constructor and keeping the source object for getUserCategory; later
 * changes to the source are not reflected in the copied values.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.sdk.chat.model.Category;

public class CategoryImpl implements Category {

    private final String id;
    private final String name;
    private final boolean defaultFlag;
    private final TeamCategory userCategory;

    public CategoryImpl(TeamCategory userCategory) {
        this.userCategory = userCategory;
        // The numeric sequence becomes the id string, e.g. sequence 12 gives "12"; a null
        // userCategory throws NullPointerException here.
        this.id = String.valueOf(userCategory.getSequence());
        this.name = userCategory.getName();
        this.defaultFlag = userCategory.isDefaultCategory();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public TeamCategory getUserCategory() {
        return userCategory;
    }

    @Override
    public boolean isDefault() {
        return defaultFlag;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mIsDefault'" + defaultFlag + '\'' +
                '}';
    }
}
