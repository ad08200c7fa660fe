package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * A to-do backed by its entity; its chat is the binder that holds it.
 */
public class TodoImpl implements Todo {
    private final TodoItem todo;

    public TodoImpl(TodoItem todo) {
        this.todo = todo;
    }

    public TodoItem getAbsTodo() {
        return todo;
    }

    @Override
    public Chat getChat() {
        return new ChatImpl(UserBinderUtils.getUserBinder(todo.getObjectId()));
    }
}
