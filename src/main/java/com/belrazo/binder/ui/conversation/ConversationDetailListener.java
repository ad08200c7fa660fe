package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.controller.TodoController;

public interface ConversationDetailListener extends TodoController.TodoDetailActionListener {
    void showBinderInfo(Board board);

    void showBinderDetail(UserBoard binder);
    void showTodoItem(TodoItem3 todoItem);

}
