package com.belrazo.binder.support;

import com.belrazo.binder.model.entity.BasicTodoItem;
import com.belrazo.binder.model.entity.FlowTodoItem;
import com.belrazo.binder.model.entity.TodoItem;

public final class EntityFactory {
    public static TodoItem createEntity(String todoType) {
        if ("pure_flow_todo".equals(todoType) || "flow_todo".equals(todoType)) {
            return new FlowTodoItem();
        }
        return new BasicTodoItem();
    }
}
