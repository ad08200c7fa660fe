package com.belrazo.binder.support;

import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem;

public final class EntityFactory {
    public static TodoItem createEntity(String todoType) {
        if ("pure_flow_todo".equals(todoType) || "flow_todo".equals(todoType)) {
            return new TodoItem2();
        }
        return new TodoItem3();
    }
}
