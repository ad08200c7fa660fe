/*
 * Stores a UserInfo's object id as primary and its id as secondary; ListItem.toAdapterItem uses it
 * for users, and toEntity rebuilds a UserInfo from the pair.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserInfo;

@org.parceler.Parcel
public class ContactVo extends EntityVo {

    public void applyEntity(UserInfo data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public UserInfo toEntity() {
        UserInfo data = new UserInfo();
        data.setId(getSecondary());
        data.setObjectId(getPrimary());
        return data;
    }

}
