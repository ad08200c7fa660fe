/*
 * Drives the board search screen. initialize must come first: it stores the board, registers the
 * mention and bookmark loaders with this object as listener and creates the search provider.
 * attachView then shows progress and starts both count loads, and a two-share latch decides when
 * progress is hidden without blocking. search shows progress, sends the query for the board, turns
 * the returned lists into per-tab counts and posts the query on the event bus.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.event.KeyHolder;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DeviceEntity;
import com.belrazo.binder.account.FavoriteOperations;
import com.belrazo.binder.account.FavoriteSyncService;
import com.belrazo.binder.account.FavoritesBase;
import com.belrazo.binder.account.MentionFeedBase;
import com.belrazo.binder.account.MentionManager;
import com.belrazo.binder.account.SearchManager;
import com.belrazo.binder.account.SyncRequester;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the mention count and the bookmark count for one board. Both
 * are loaded on attach, then adjusted by the added and removed listener callbacks. Searches are
 * forwarded to the search provider.
 */
public class BinderSearchPresenterImpl implements BinderSearchPresenter, FavoriteOperations.FavoritesListener, DeviceEntity.FileListener {
    private static final String TAG = "BinderSearchPresenterImpl";
    private BinderSearchView view;
    private SyncRequester searchProvider;
    private MentionFeedBase mentionLoader;
    private FavoritesBase bookmarkLoader;
    private Board binder;
    private int mentionCount;
    private int bookmarkCount;
    /**
     * Recreated with two shares in each attachView, one per count load; countDownAndHide hides
     * progress when the count reaches zero.
     */
    private CountDownLatch countDownLatch;

    /**
     * getCount is read after countDown, so the call that takes the count from 1 to 0 hides
     * progress. Later calls leave the count at zero and hide progress again.
     */
    private void countDownAndHide() {
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0 && view != null) {
            view.hideProgress();
        }
    }

    private void loadMentionCount() {
        if (mentionLoader != null) {
            mentionLoader.getFavorites(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    if (feeds != null) {
                        // The mention count is the size of the loaded list, and a null list counts
                        // as 0.
                        mentionCount = feeds.size();
                    } else {
                        mentionCount = 0;
                    }

                    // Both the success path and the error path release one share, so progress ends
                    // even when a load fails.
                    countDownAndHide();

                    if (view != null) {
                        view.updateMentionCount(mentionCount);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // On error the count stays at the 0 set in attachView, and the view is not
                    // updated.
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    countDownAndHide();
                }
            });
        }
    }

    private void loadBookmarkCount() {
        if (bookmarkLoader != null) {
            bookmarkLoader.getFavorites(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    if (feeds != null) {
                        // The bookmark count is the size of the loaded list, and a null list
                        // counts as 0.
                        bookmarkCount = feeds.size();
                    } else {
                        bookmarkCount = 0;
                    }

                    countDownAndHide();

                    if (view != null) {
                        view.updateBookmarkCount(bookmarkCount);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    countDownAndHide();
                }
            });
        }
    }

    @Override
    public void onFavoritesRemoved(List<Feed> feeds) {
        if (feeds != null) {
            // The count drops by the number removed: 4 removed from 10 gives 6.
            mentionCount -= feeds.size();
        }

        if (view != null) {
            view.updateMentionCount(mentionCount);
        }
    }

    @Override
    public void onFavoritesAdded(List<Feed> feeds) {
        if (feeds != null) {
            // The count grows by the number added: 2 added to 6 gives 8.
            mentionCount += feeds.size();
        }

        if (view != null) {
            view.updateMentionCount(mentionCount);
        }
    }

    @Override
    public void onFeedsLoaded(List<Feed> feeds) {
        if (feeds != null) {
            // Loaded feeds add to bookmarkCount: 3 loaded onto 2 gives 5.
            bookmarkCount += feeds.size();
        }

        if (view != null) {
            view.updateBookmarkCount(bookmarkCount);
        }
    }

    /**
     * Changed and updated feeds leave both counts unchanged.
     */
    @Override
    public void onFeedsChanged(List<Feed> feeds) {
    }

    @Override
    public void onFavoritesUpdated(List<Feed> feeds) {
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        if (feeds != null) {
            // Removed feeds subtract their number from bookmarkCount.
            bookmarkCount -= feeds.size();
        }

        if (view != null) {
            view.updateBookmarkCount(bookmarkCount);
        }
    }

    @Override
    public void search(String query) {
        if (view != null) {
            view.showProgress();
        }
        // searchProvider is set in initialize, so initialize must precede search.
        searchProvider.send(query, binder, new SyncRequester.SyncCallback() {
            @Override
            public void onCompleted(List<Feed> feeds, List<BinderPage> pages,
                                    List<Document2> files, List<TodoItem3> todos, String query) {
                if (view != null) {
                    view.hideProgress();
                    if (feeds != null) {
                        // A null list counts as zero for each tab.
                        view.updateMessageCount(feeds.size());
                    } else {
                        view.updateMessageCount(0);
                    }

                    if (pages != null) {
                        view.updateFileCount(pages.size());
                    } else {
                        view.updateFileCount(0);
                    }
                    // The files tab first gets the page count and, when files is not null, is then
                    // set to the sum: 2 pages and 3 files give 5, and null pages with 3 files give
                    // 3.
                    if (files != null) {
                        if (pages != null) {
                            view.updateFileCount(pages.size() + files.size());
                        } else {
                            view.updateFileCount(files.size());
                        }
                    }
                    if (todos != null) {
                        view.updateToDoCount(todos.size());
                    } else {
                        view.updateToDoCount(0);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // The query is posted on the shared bus as a KeyHolder right after the request is issued,
        // without waiting for its callback.
        KeyHolder keyHolder = new KeyHolder(query);
        EventBusHolder.getBus().post(keyHolder);
    }

    @Override
    public void attachView(BinderSearchView view) {
        this.view = view;
        this.view.showProgress();
        // Counts are reset so that the new load results replace earlier totals.
        this.countDownLatch = new CountDownLatch(2);
        this.mentionCount = 0;
        this.bookmarkCount = 0;
        loadMentionCount();
        loadBookmarkCount();
        // Progress is hidden once both counts have arrived, without blocking this thread. A loader
        // that is not set has no callback, so its share of the latch is released here.
        if (mentionLoader == null) {
            countDownAndHide();
        }
        if (bookmarkLoader == null) {
            countDownAndHide();
        }
    }

    @Override
    public void detachView() {
        // Every callback checks view for null, so results that arrive after detach reach no
        // screen.
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (mentionLoader != null) {
            // The loaders are set to null, so a later attachView skips loading and releases both
            // latch shares itself.
            mentionLoader.cleanup();
            mentionLoader = null;
        }
        if (bookmarkLoader != null) {
            bookmarkLoader.cleanup();
            bookmarkLoader = null;
        }
    }

    @Override
    public void initialize(Board binder) {
        this.binder = binder;
        this.mentionLoader = new MentionManager();
        // Each loader is registered with this presenter for the board, and later changes arrive
        // through the listener methods above.
        mentionLoader.getFavoritesOf(binder, this);
        this.bookmarkLoader = new FavoriteSyncService();
        bookmarkLoader.getFavoritesOf(binder, this);
        searchProvider = new SearchManager();
    }
}
