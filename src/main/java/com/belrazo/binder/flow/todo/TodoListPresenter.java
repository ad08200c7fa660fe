package com.belrazo.binder.flow.todo;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;

/**
 * Presenter contract for {@link TodoListView}. The main responsibilities are:
 * - to retrieve data from the repository
 * - process data if needed
 * - call the appropriate methods on the view interface to show the results (the view will update or react accordingly)
 */
public interface TodoListPresenter extends Presenter<TodoListView, String> {

    /**
     * Start loading the data. The results are passed to the attached view
     * when the loading is done.
     */
    void loadTodos();

    /**
     * "type_assign_to_me" or "type_create_by_me": which of the user's to-dos are loaded.
     */
    void initWithFilter(String type);

    void cancelRequest();

    void onTodoClicked(TodoItem todo);

    void onTodoToggled(TodoItem3 todo);
}
