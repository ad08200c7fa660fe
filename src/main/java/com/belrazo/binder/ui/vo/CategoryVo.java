/*
 * Carries a TeamCategory as two strings, object id in primary and id in secondary; toEntity builds
 * a fresh TeamCategory holding only those two fields.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamCategory;

@org.parceler.Parcel
public class CategoryVo extends StringPair {

    public void applyEntity(TeamCategory data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public TeamCategory toEntity() {
        TeamCategory data = new TeamCategory();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
