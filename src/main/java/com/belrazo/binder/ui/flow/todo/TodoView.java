package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.flow.FlowView;

/**
 * The to-do details screen as TodoPresenter sees it.
 */
public interface TodoView extends FlowView {
    void onTodoUpdated(TodoItem3 todo);

    void updateUI();

    void setReminderDate(long time);

    /** Pick the binder the to-do is copied (or moved) to. */
    void openSelectBinder(boolean isMove);

    void onForwardSuccess();

    void onMoveSuccess();

    void closeView();
}
