package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TodoItem2;

@org.parceler.Parcel
public class PageVo extends StringPair {

    public void applyEntity(TodoItem2 data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public TodoItem2 toEntity() {
        TodoItem2 data = new TodoItem2();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
