package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;

import java.util.List;

/**
 * A flow item's details screen as FlowPresenter sees it: the item, its activity feed, the binder's
 * members for mentions, and the results of uploads.
 */
public interface FlowView extends BaseView {

    void setReady(boolean ready);

    void showTodo(TodoItem2 todo);

    void refreshTodo();

    void refreshFlowMeta();

    void refreshData();

    void closeTodo();

    void showFeeds(List<Feed> feeds);

    void addActivities(List<Feed> feeds);

    void updateActivities(List<Feed> feeds);

    void removeActivities(List<Feed> feeds);

    void onTodoSynced();

    void showBoardUsers(List<BoardUser> users);

    void showEntries(List<Bot> entries);

    void updateTags();

    void onFileCreated(Document2 document);

    void onFileUploaded();

    void showLimitExceeded();

    void showError(int errorCode, String message);
}
