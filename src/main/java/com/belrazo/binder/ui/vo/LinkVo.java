/*
 * ListItem.toAdapterItem wraps OrgUnit items in this: object id as primary, id as secondary, and
 * toEntity rebuilds an OrgUnit from them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

@org.parceler.Parcel
public class LinkVo extends StringPair {

    public void applyEntity(OrgUnit data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public OrgUnit toEntity() {
        OrgUnit data = new OrgUnit();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
