/*
 * Carries a UserBoard's object id as primary and its id as secondary, and toEntity creates a new
 * UserBoard set from just that pair.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBoard;

@org.parceler.Parcel
public class ChannelVo extends StringPair {

    public void applyEntity(UserBoard data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public UserBoard toEntity() {
        UserBoard data = new UserBoard();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
