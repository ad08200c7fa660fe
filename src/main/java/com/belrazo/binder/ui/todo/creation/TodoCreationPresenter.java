/*
 * Presenter contract for the to-do input: whether sending is possible, and creating an item from
 * text and mentions.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface TodoCreationPresenter extends Presenter<TodoCreationView, UserBoard> {
    boolean canSend();

    void addTodo(String input, List<String> list);
}
