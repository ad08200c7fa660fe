/*
 * Maps a Board's object id to primary and its id to secondary, and also copies the object id into
 * text; toEntity rebuilds a Board from the two ids and leaves text out.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Board;

@org.parceler.Parcel
public class ReminderVo extends StringPair {

    private String text;

    public void applyEntity(Board data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());

        setText(data.getObjectId());
    }

    public String getText() {
        return text;
    }

    public Board toEntity() {
        Board data = new Board();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

    public void setText(String text) {
        this.text = text;
    }

}
