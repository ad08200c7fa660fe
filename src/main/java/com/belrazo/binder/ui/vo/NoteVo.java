/*
 * Holds a BoardUser's object id as primary and its id as secondary; toEntity makes a new BoardUser
 * with only that pair set.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardUser;

@org.parceler.Parcel
public class NoteVo extends StringPair {

    public void applyEntity(BoardUser data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public BoardUser toEntity() {
        BoardUser data = new BoardUser();
        data.setId(getSecondary());
        data.setObjectId(getPrimary());
        return data;
    }

}
