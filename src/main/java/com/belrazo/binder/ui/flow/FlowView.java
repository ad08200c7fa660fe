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
    /** The binder is ready (or not) for edits. */
    void onEditableChanged(boolean editable);

    void onBinderFlowLoaded(TodoItem2 todo);

    void refreshTodoState();

    void updateBookmarkState();

    void onFeedListUpdated();

    void onBinderDeleted();

    void setFeedList(List<Feed> feeds);

    void addFeeds(List<Feed> feeds);

    void updateFeeds(List<Feed> feeds);

    void removeFeeds(List<Feed> feeds);

    void notifyFeedChanged();

    void setMentionUsers(List<BoardUser> users);

    void setMentionGroups(List<Bot> entries);

    void onFileAttached(Document2 document);

    /** An upload has ended (the importing alert goes away). */
    void dismissAlert();

    /** More was picked than the plan's limits allow. */
    void onUnsupportedOperation();

    void onUploadError(int errorCode, String message);
}
