/*
 * Holds a TeamMember's object id as primary and its id as secondary; toEntity makes a new
 * TeamMember with just those two set.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

@org.parceler.Parcel
public class MemoVo extends StringPair {

    public void applyEntity(TeamMember data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public TeamMember toEntity() {
        TeamMember data = new TeamMember();
        data.setId(getSecondary());
        data.setObjectId(getPrimary());
        return data;
    }

}
