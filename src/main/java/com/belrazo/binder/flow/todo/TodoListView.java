package com.belrazo.binder.flow.todo;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * After the TodoListPresenter gets its data it will call the TodoListView to update the UI;
 */
public interface TodoListView extends BaseView {
    /**
     * Show todos in the UI
     *
     * @param todos
     */
    void showTodos(List<TodoItem> todos);

    /**
     * Hide the refreshing state in the UI
     */
    void hideRefreshing();

    /**
     * Show flow detail in the fragment
     *
     * @param binder
     * @param todo
     */
    void showFlowDetail(UserBoard binder, TodoItem todo);

    /**
     * Show todo detail
     *
     * @param todo
     */
    void showTodoDetail(TodoItem3 todo);

    /**
     * Show item deleted in the UI
     */
    void showItemDeleted();
}
