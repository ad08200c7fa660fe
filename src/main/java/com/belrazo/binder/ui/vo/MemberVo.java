/*
 * ListItem.toAdapterItem wraps Team items in this, keeping the object id as primary and id as
 * secondary; toEntity rebuilds a Team.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Team;

@org.parceler.Parcel
public class MemberVo extends StringPair {

    public void applyEntity(Team data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public Team toEntity() {
        Team data = new Team();
        data.setId(getSecondary());
        data.setObjectId(getPrimary());
        return data;
    }

}
