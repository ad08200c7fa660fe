package com.belrazo.binder.bookmark;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;

import java.util.List;

/**
 * View driven by FeedListPresenter. After setFeeds the presenter calls stopRefreshing to stop the
 * refresh spinner.
 */
public interface FeedListView extends BaseView {

    void notifyItemsUpdated(List<Feed> feed);

    void showDeletedAlert(Feed feed, boolean remove);

    void notifyItemsDeleted(List<Feed> feeds, boolean remove);

    void setFeeds(List<Feed> feeds);

    void stopRefreshing();

    void notifyItemsCreated(List<Feed> feeds);

    void openFlow(TodoItem2 flow, Feed feed);

    void openTodoDetail(TodoItem3 todo);
}
