package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TodoItem3;

@org.parceler.Parcel
public class ReplyVo extends StringPair {

    public void applyEntity(TodoItem3 data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public TodoItem3 toEntity() {
        TodoItem3 data = new TodoItem3();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
