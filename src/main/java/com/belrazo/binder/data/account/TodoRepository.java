package com.belrazo.binder.data.account;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.TodoItem;

import java.util.List;

/**
 * The signed-in user's to-dos across all binders: those assigned to them and those they created.
 */
public interface TodoRepository {

    void initialize();

    void loadAssignToMe(Callback<List<TodoItem>> callback);

    void loadCreatedByMe(Callback<List<TodoItem>> callback);
}
