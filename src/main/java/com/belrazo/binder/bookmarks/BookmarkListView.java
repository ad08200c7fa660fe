package com.belrazo.binder.bookmarks;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface BookmarkListView extends BaseView {

    /**
     * Given true when a favorite is newer than both the stored tag time and the last reload's
     * newest time, or when no tag exists.
     */
    void setHasNewFlows(boolean hasNew);
    public void notifyItemsUpdated(List<Feed> flows);

    /**
     * isRemove is true from removeItem and false from onFavoritesRemoved.
     */
    public void notifyItemsDeleted(final List<Feed> flows, boolean isRemove);

    /**
     * Called with remove true for a flow that could not be opened.
     */
    void showDeletedAlert(Feed flow, boolean remove);


    void openFlow(TodoItem2 tf, Feed flow);

    void openTodoDetail(TodoItem3 entity);

    void showBinder(UserBoard binder, Feed feed);


    void setMentions(List<Feed> feedList);

    void notifyItemsCreated(List<Feed> bookmarks);

    void stopRefreshing();


}
