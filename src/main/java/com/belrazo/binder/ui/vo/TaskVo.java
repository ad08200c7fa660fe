package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task;

/**
 * Holds a Task's object id as primary and its id as secondary.
 */
public class TaskVo extends StringPair {

    public void applyEntity(Task data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public Task toEntity() {
        Task data = new Task();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
