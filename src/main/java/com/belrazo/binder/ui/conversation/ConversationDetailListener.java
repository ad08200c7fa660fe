package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationDetailListener extends TodoDetailFragment.Listener {
    void showBinderInfo(Board board);

    void showBinderDetail(UserBoard binder);
    void showTodoItem(TodoItem3 todoItem);

}
