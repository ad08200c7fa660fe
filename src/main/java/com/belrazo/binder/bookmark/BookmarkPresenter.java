/*
 * Declares the calls BookmarkFragment makes on its presenter: loading and clearing bookmarks,
 * opening, removing or marking feeds, and empty state.
 */
package com.belrazo.binder.bookmark;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Feed;

public interface BookmarkPresenter extends Presenter<FeedListView, Void> {
    void reloadBookmarks();

    void releaseBinderLoader();

    void markFeedDeleted(Feed feed);

    void removeAllBookmarks();

    void removeFeed(Feed feed);

    void openFeed(Feed feed);

    void updateEmptyState(boolean hasItems);
}
