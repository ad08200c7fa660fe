/*
 * Keeps a Feed's object id in primary and its id in secondary; toEntity returns a new Feed
 * carrying only those values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

@org.parceler.Parcel
public class FolderVo extends StringPair {

    public void applyEntity(Feed data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public Feed toEntity() {
        Feed data = new Feed();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
