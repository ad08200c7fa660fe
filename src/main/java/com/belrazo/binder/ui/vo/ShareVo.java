package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.SharedObject;

/**
 * Holds a SharedObject's object id as primary and its id as secondary.
 */
@org.parceler.Parcel
public class ShareVo extends StringPair {

    public void applyEntity(SharedObject data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public SharedObject toEntity() {
        SharedObject data = new SharedObject();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
