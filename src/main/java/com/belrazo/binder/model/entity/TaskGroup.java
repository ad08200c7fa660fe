/*
 * Task group entity exposing its name and the task ids stored in its tasks property.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

public class TaskGroup extends BaseEntity {
    public List<String> getTasks() {
        return getStringList("tasks");
    }

    public String getName() {
        return getString("name");
    }
}
