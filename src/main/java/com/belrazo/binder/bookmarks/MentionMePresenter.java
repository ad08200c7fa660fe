/*
 * Lists the actions the mentions screen asks of its presenter, which reports back to the screen
 * through BookmarkListView.
 */
package com.belrazo.binder.bookmarks;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Feed;

public interface MentionMePresenter extends Presenter<BookmarkListView, Void> {
    void releaseBinderLoader();

    void updateEmptyState(boolean hasItem);

    void reloadMentions();

    void openItem(Feed feed);

    void removeItem(Feed item);

    void dismissAllMentions();

    void openItemBinder(Feed item);
}
