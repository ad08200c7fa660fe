package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;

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
        final String binderId = todo.getObjectId();
        return new Chat() {
            @Override
            public String getId() {
                return binderId;
            }
        };
    }
}
