package com.belrazo.binder.bookmark;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DeviceEntity;
import com.belrazo.binder.account.FavoritesManager;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter for the bookmark list. It loads favorites through a FavoritesManager and removes them.
 * It opens a bookmarked feed by loading its binder first. It stays on the event bus from initialize()
 * until cleanup().
 */
public class FeedListPresenter extends BasePresenter<FeedListView, Void> implements BookmarkPresenter,
        DeviceEntity.FileListener {
    private final static String LOG_TAG = "FeedListPresenter";
    /**
     * Created in initialize() and set to null in cleanup(); every other method that uses it checks
     * for null first, so calls outside that window leave favorites untouched.
     */
    private DeviceEntity feedLoader;
    /**
     * At most one binder loader is kept: loadBinder() releases the previous one before creating
     * another, and releaseBinderLoader() cleans it up and sets the field to null.
     */
    private BinderApi entityLoader;
    /**
     * Feeds hidden locally; reloadBookmarks() skips any favorite this list contains (matched by
     * equals). It becomes null in cleanup().
     */
    private List<Feed> feeds = new ArrayList<>();

    @Override
    public void initialize(Void args) {
        // This registration is undone only by the unregister at the end of cleanup(), so each
        // initialize() needs a matching cleanup().
        EventBusHolder.getBus().register(this);
        Session session = AppSession.getInstance();
        feedLoader = new FavoritesManager();
        // The presenter itself is passed here as the DeviceEntity.FileListener argument.
        feedLoader.handleFavoritesLoaded(session.getCurrentUser(), this);
    }

    @Override
    public void attachView(FeedListView view) {
        super.attachView(view);
        // Attaching a view reloads the favorites so the new view gets the list. If this runs
        // before initialize(), feedLoader is still null and nothing is loaded.
        reloadBookmarks();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void removeFeed(final Feed feed) {
        if (feedLoader != null) {
            feedLoader.removeFavorite(feed, new Callback<Void>() {
                @Override
                public void onCompleted(Void ret) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "errorCode={}, message={}", errorCode, errorMessage);

                }
            });
        }
        if (view != null) {
            view.notifyItemsDeleted(Arrays.asList(feed), true);
        }
    }

    @Override
    public void openFeed(final Feed feed) {

        Log.i(LOG_TAG, "preOpenFlow feed = {}", feed);

        // On success loadFeeds() runs with the binder id that loadBinder() took from this feed; on
        // error only the binder loader is released.
        this.loadBinder(feed, new Callback<String>() {

            @Override
            public void onCompleted(final String binderId) {
                loadFeeds(feed, binderId);
            }

            @Override
            public void onError(int errorCode, String text) {
                releaseBinderLoader();
            }

        });

    }


    /**
     * Shows progress, drops any earlier loader, then creates a BinderLoader whose listener reports
     * readiness through callback. Warnings and errors clean up the loader and hide progress
     * without ever calling callback.
     */
    private void loadBinder(final Feed feed, final Callback<String> callback) {
        Log.i(LOG_TAG, "loadBinder feed = {}", feed);
        showProgress();
        // Releasing first means a second openFeed() issued while one is pending replaces the
        // earlier loader.
        releaseBinderLoader();
        final String binderId = feed.getBinderId();
        entityLoader = new BinderLoader();
        entityLoader.setListener(new BinderApi.BinderListener() {

            @Override
            public void onWarning(int errorCode, String errorMessage) {
                entityLoader.cleanup();
                hideProgress();
            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onPageUpdated(final BoardUser board, long orderId) {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onError2(int errorCode, String errorMessage) {
                entityLoader.cleanup();
                hideProgress();
            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

            // Readiness can arrive through onReady() or through onStateChanged(true); both paths
            // pass the binder id taken from the feed and then hide progress.
            @Override
            public void onReady() {
                if (callback != null) {
                    callback.onCompleted(binderId);
                }
                hideProgress();
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {
            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onStateChanged(boolean ready) {
                if (ready) {
                    if (callback != null) {
                        callback.onCompleted(binderId);
                    }
                    hideProgress();
                }
            }

        });
        // A failed metadata fetch treats the feed as unusable: addFeed() shows the deleted alert,
        // hides the feed from later reloads and releases the loader. Success does nothing here;
        // opening waits for the listener above.
        entityLoader.fetchBinderMeta(binderId, new Callback<BinderHandle>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                addFeed(feed);
            }

            @Override
            public void onCompleted(final BinderHandle binder) {
            }

        });
    }

    /**
     * Fetches the feed entity by its sequence and opens its flow or todo details.
     *
     * @param feed     the feed used to open the binder view.
     * @param binderId the binder ID of the feed binding.
     */
    private void loadFeeds(final Feed feed, final String binderId) {
        Log.i(LOG_TAG, "loadFeeds feed = {} binderId = {}", feed, binderId);
        // The feed's sequence string is parsed with NumberUtils.toLong, which gives 0 for null or
        // non-numeric text; for example "42" becomes 42 and "abc" becomes 0.
        if (entityLoader != null) {
            // The null check matters because releaseBinderLoader() may have dropped the loader before
            // the binder became ready.
            entityLoader.fetchSession("feed", org.apache.commons.lang3.math.NumberUtils.toLong(feed.getSequence()), new Callback<BaseEntity>() {

                @Override
                public void onCompleted(BaseEntity entity) {
                    // If no view is attached when the entity arrives, nothing is opened and
                    // progress is not hidden here.
                    if (view != null) {
                        if (entity != null && (entity instanceof Feed)) {
                            final Feed loadedFeed = (Feed) entity;
                            final TodoItem2 flow = loadedFeed.getFlow();
                            if (flow != null) {
                                if (view != null) {
                                    view.openFlow(flow, loadedFeed);
                                }
                            } else if (loadedFeed.isTodo()) {
                                // only open the todo details
                                if (view != null) {
                                    view.openTodoDetail(loadedFeed.getTodo());
                                }
                            } else {
                                Log.e(LOG_TAG, "Flow is null when open flow in bookmark list");
                                addFeed(feed);
                            }
                        } else {
                            addFeed(feed);
                        }
                        hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG,
                            "fetchEntityBySequence onError(), errorCode={}, message={}",
                            errorCode, errorMessage
                    );
                    // This path releases the loader but does not add the feed to the hidden list,
                    // so it still shows after a reload.
                    hideProgress();
                    releaseBinderLoader();
                }
            });
        }
    }

    /**
     * Feeds added to the local list are left out of the next reloadBookmarks() result.
     */
    private void addFeed(Feed feed) {
        // The alert needs an attached view, but the feed is recorded and the loader released
        // either way.
        if (view != null) {
            view.showDeletedAlert(feed, true);
        }
        feeds.add(feed);
        releaseBinderLoader();
    }

    @Override
    public void reloadBookmarks() {
        // Filtering keeps each favorite that is neither in the local hidden list nor in a deleted
        // binder; for example favorites A, B, C with B hidden locally and C's binder deleted leave
        // [A].
        if (view != null) {
            view.showProgress();
        }
        if (feedLoader != null) {
            feedLoader.loadFavorites(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(final List<Feed> feeds) {
                    final List<Feed> filterList = new ArrayList<Feed>();
                    for (Feed f : feeds) {
                        // skip feeds already removed locally
                        if (FeedListPresenter.this.feeds != null && FeedListPresenter.this.feeds.contains(f)) {
                            Log.i(LOG_TAG, "feed {} is delete.", f);
                            continue;
                        }
                        if (f.getBinder().isDeleted()) {
                            Log.i(LOG_TAG, "feed's binder {} is delete.", f);
                            continue;
                        }
                        filterList.add(f);
                    }
                    if (view != null) {
                        view.setFeeds(filterList);
                        view.stopRefreshing();
                        view.hideProgress();
                    }
                    // Runs even without a view: in the example above it posts true, and when
                    // nothing survives the filter it posts false.
                    updateEmptyState(!filterList.isEmpty());
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Only the progress indicator is hidden; stopRefreshing() is called on the
                    // success path alone, and the list keeps its previous content.
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        }
    }

    @Override
    public void removeAllBookmarks() {
        if (feedLoader != null) {
            showProgress();
            // On success the list is reloaded through reloadBookmarks(). On failure only the progress
            // indicator is hidden.
            feedLoader.removeAllFavorites(new Callback<Void>() {
                @Override
                public void onCompleted(Void ret) {
                    hideProgress();
                    FeedListPresenter.this.reloadBookmarks();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void releaseBinderLoader() {
        // Calling it again after the loader is gone does nothing, which lets error paths,
        // addFeed() and cleanup() call it without checking.
        if (entityLoader != null) {
            entityLoader.cleanup();
            entityLoader = null;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // After this both loaders are null, so reloadBookmarks(), removeFeed() and
        // removeAllBookmarks() no longer reach the favorites manager.
        if (feedLoader != null) {
            feedLoader.cleanup();
            feedLoader = null;
        }
        if (feeds != null) {
            feeds.clear();
            feeds = null;
        }
        releaseBinderLoader();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void markFeedDeleted(Feed feed) {
        if (view != null) {
            view.showDeletedAlert(feed, true);
        }
        feeds.add(feed);
        releaseBinderLoader();
    }

    @Override
    public void onFeedsLoaded(List<Feed> feed) {
        // The list goes straight to the view as updated items; nothing is stored in the presenter.
        if (view != null) {
            view.notifyItemsUpdated(feed);
        }
    }

    @Override
    public void onFeedsChanged(List<Feed> feeds) {
        // These feeds are reported to the view as deletions with remove set to false, whereas
        // removeFeed() passes true.
        if (view != null) {
            view.notifyItemsDeleted(feeds, false);
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        // Removed feeds are taken out of the local hidden list, so a later reload may show them
        // again, and the view is told they were created.
        for (Feed feed : feeds) {
            if (this.feeds != null) {
                this.feeds.remove(feed);
            }
        }
        if (view != null) {
            view.notifyItemsCreated(feeds);
        }
    }


    @Override
    public void updateEmptyState(boolean hasFeed) {
        // 202: bookmark list empty state event
        BusEvent event = new BusEvent(Boolean.valueOf(hasFeed), 202);
        EventBusHolder.getBus().post(event);
    }
}
