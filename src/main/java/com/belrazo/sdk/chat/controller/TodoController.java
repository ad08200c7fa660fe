package com.belrazo.sdk.chat.controller;

import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.common.BaseController;

/**
 * Controls a to-do screen for the host app.
 */
public interface TodoController extends BaseController {

    /**
     * Told what the user does on a to-do list or detail: close it, or open a to-do (with its detail
     * at once or not). Hosts that only close keep the opening defaults.
     */
    interface TodoDetailActionListener {
        void onClose();

        default void onTodoClick(TodoItem todoItem) {
        }

        default void openTodoItem(TodoItem todoItem, boolean openDetailTogether) {
        }
    }
}
