/*
 * Entity whose only addition is reading its name property.
 */
package com.belrazo.binder.model.entity;

public class NamedItem extends BaseEntity {
    public NamedItem() {
    }

    public String getName() {
        return this.getString("name");
    }
}
