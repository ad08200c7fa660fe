package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task;

/**
 * Holds a shared transaction's (Task) object id as primary and its id as secondary.
 */
@org.parceler.Parcel
public class ShareVo extends StringPair {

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
