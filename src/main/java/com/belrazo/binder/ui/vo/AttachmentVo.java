/*
 * Maps a BinderPage's object id to primary and its id to secondary, and toEntity builds a new page
 * holding just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

@org.parceler.Parcel
public class AttachmentVo extends EntityVo {

    public void applyEntity(BinderPage data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public BinderPage toEntity() {
        BinderPage data = new BinderPage();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
