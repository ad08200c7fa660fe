package com.belrazo.binder.bookmarks;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MentionManager;
import com.belrazo.binder.account.FavoriteOperations;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter for the current user's bookmarked flows. It loads favorites, hides flows listed in
 * hiddenFlows, and keeps a "highlights_access_timestamp" user tag that decides whether the view
 * shows new flows.
 */
public class BookmarkListPresenter extends BasePresenter<BookmarkListView, Void> implements MentionMePresenter, FavoriteOperations.FavoritesListener {
    private static final String TAG = "BookmarkListPresenter";
    private BinderApi fetcher;
    private FavoriteOperations loader;
    /**
     * Newest updated time from the last reload that had a view attached, or 0 before then.
     * checkHighlightsTag uses it alongside the stored tag value.
     */
    private long highlightsAccessTime = 0;
    // Flows hidden from the list; skipped when the list is reloaded
    private List<Feed> hiddenFlows = new ArrayList<>();


    @Override
    public void onFavoritesRemoved(List<Feed> list) {
        if (view != null) {
            view.notifyItemsDeleted(list, false);
        }
    }

    @Override
    public void onFavoritesAdded(List<Feed> list) {
        for (Feed feed : list) {
            if (hiddenFlows != null) {
                hiddenFlows.remove(feed);
            }
        }
        if (view != null) {
            view.notifyItemsCreated(list);
        }
        if (list != null && !list.isEmpty()) {
            checkHighlightsTag(list.get(0));
        }
    }

    @Override
    public void dismissAllMentions() {
        if (loader != null) {
            showProgress();
            loader.removeAllFavorites(new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    hideProgress();
                    reloadMentions();
                }


                @Override
                public void onError(int errorCode, String error) {
                    hideProgress();
                }
            });
        }

    }

    @Override
    public void cleanup() {
        super.cleanup();
        EventBusHolder.getBus().unregister(this);

        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        if (hiddenFlows != null) {
            hiddenFlows.clear();
            hiddenFlows = null;
        }
        // Releases the fetcher last. hiddenFlows is already null here, so later reload callbacks
        // keep every flow.
        releaseBinderLoader();
    }

    @Subscribe
    public void processEvent(BusEvent event) {
        if (event.getCode() == 194) {
            releaseBinderLoader();
        }
    }

    // Releases the binder loader used to open a flow
    @Override
    public void releaseBinderLoader() {
        if (fetcher != null) {
            fetcher.cleanup();
            fetcher = null;
        }
    }

    private KeyValueEntity findHighlightsTag() {
        // Linear scan of the session's user tags that returns the first entry with the key, or
        // null when there is none.
        List<KeyValueEntity> tags = AppSession.getInstance().getTags();
        for (KeyValueEntity keyValue : tags) {
            if ("highlights_access_timestamp".equals(keyValue.getKey())) {
                return keyValue;
            }
        }
        return null;
    }

    /**
     * Orders by updated time, newest first, by comparing values instead of subtracting longs. For
     * times 5 and 9, compare(5, 9) returns 1, so 9 sorts before 5.
     */
    private Comparator<Feed> updatedTimeComparator = new Comparator<Feed>() {
        @Override
        public int compare(Feed lhs, Feed rhs) {
            long ltime = lhs.getUpdatedTime();
            long rtime = rhs.getUpdatedTime();
            if (ltime < rtime) {
                return 1;
            } else if (ltime > rtime) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Sorts the given list in place. That is the same list reloadMentions passed to view.setMentions.
     */
    private void updateHighlightsAccessTime(List<Feed> userFlows) {
        if (userFlows == null || userFlows.isEmpty()) {
            return;
        }
        // After the descending sort, index 0 holds the newest flow. Its time is kept both in
        // memory and in the user tag, which is created the first time and updated after that.
        Collections.sort(userFlows, updatedTimeComparator);

        Feed userFlow = userFlows.get(0);
        long time = userFlow.getUpdatedTime();
        highlightsAccessTime = time;
        Log.i(TAG, "updateHighlightsAccessTime time = {}", time);
        KeyValueEntity tag = findHighlightsTag();
        if (tag == null) {
            AppSession.getInstance().createUserTag("highlights_access_timestamp", String.valueOf(time), null);
        } else {
            AppSession.getInstance().updateUserTag(tag, String.valueOf(time), null);
        }
    }

    private void checkHighlightsTag(Feed userFlow) {
        // The baseline is the larger of the in-memory time and the tag value. For example, with
        // the tag at "100" and the field at 150, a flow at 120 is not new but a flow at 200 is.
        // With no tag at all, the flow always counts as new.
        KeyValueEntity keyValue = findHighlightsTag();
        boolean hasNew = false;
        if (keyValue != null) {
            Log.i(TAG, "checkHighLightsTag time = {}, userFlow.getUpdatedTime() = {} ", keyValue.getValue(), userFlow.getUpdatedTime());
            long new_time = (highlightsAccessTime > Long.valueOf(keyValue.getValue()) ? highlightsAccessTime : Long.valueOf(keyValue.getValue()));
            if (new_time < userFlow.getUpdatedTime()) {
                hasNew = true;
            }
        } else {
            hasNew = true;
        }
        if (view != null) {
            view.setHasNewFlows(hasNew);
        }
    }

    private void appendFlow(Feed flow) {
        // The flow is not taken out of the list shown now. It is only skipped by later reloads,
        // until onFavoritesAdded brings it back.
        if (view != null) {
            view.showDeletedAlert(flow, true);
        }
        hiddenFlows.add(flow);
        releaseBinderLoader();
    }

    /** Loads the mention's binder, then opens it at the mention (a binder that cannot load hides the mention). */
    @Override
    public void openItemBinder(final Feed flow) {
        verifyFlowAccess(flow, new Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                if (view != null) {
                    view.showBinder(UserBinderUtils.getUserBinder(binderId), flow);
                }
                // The fetcher is released right after the binder is handed to the view, since this
                // path needs nothing more from it.
                releaseBinderLoader();
            }

            @Override
            public void onError(int errorCode, String error) {
                releaseBinderLoader();
            }
        });
    }

    @Override
    public void removeItem(Feed flow) {
        // The view is told to delete the row at once, before the removal finishes and even when
        // there is no loader. Errors are only logged.
        showProgress();
        if (loader != null) {
            loader.removeFavorite(flow, new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, error);
                    hideProgress();
                }
            });
        }
        if (view != null) {
            view.notifyItemsDeleted(Arrays.asList(flow), true);
        }
    }

    @Override
    public void initialize(Void dummy) {
        EventBusHolder.getBus().register(this);
        loader = new MentionManager();
        OrgUser current = AppSession.getInstance().getCurrentUser();
        loader.getFavoritesOf(current, this);
    }

    @Override
    public void updateEmptyState(boolean hasItems) {
        // Posts event code 201 carrying whether the list has items.
        BusEvent highLightsEvent = new BusEvent(Boolean.valueOf(hasItems), 201);
        EventBusHolder.getBus().post(highLightsEvent);
    }


    @Override
    public void attachView(BookmarkListView view) {
        // Every time a view attaches, the list is fetched again.
        super.attachView(view);
        reloadMentions();
    }

    @Override
    public void reloadMentions() {
        // This is the view's own progress indicator, which is separate from the presenter's
        // showProgress used by the open and remove paths.
        if (view != null) {
            view.showProgress();
        }

        if (loader != null) {
            loader.getFavorites(new Callback<List<Feed>>() {

                @Override
                public void onCompleted(List<Feed> feeds) {
                    // Filtering goes into a new list, so the list the loader returned is not
                    // changed here.
                    List<Feed> feedList = new ArrayList<>();
                    for (Feed f : feeds) {
                        // Flows in the hidden set are dropped. If hiddenFlows is null, every flow is
                        // kept.
                        if (hiddenFlows != null && hiddenFlows.contains(f)) {
                            continue;
                        } else {
                            feedList.add(f);
                        }
                    }
                    if (view != null) {

                        view.setMentions(feedList);
                        view.hideProgress();
                        view.stopRefreshing();
                        // The highlights time and tag are only updated while a view is attached.
                        updateHighlightsAccessTime(feedList);
                    }
                    // Event code 195 with false is posted after every successful reload, whether
                    // or not a view is attached.
                    BusEvent highLightsEvent = new BusEvent(Boolean.valueOf(false), 195);
                    EventBusHolder.getBus().post(highLightsEvent);
                    updateEmptyState(!feedList.isEmpty());
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, error);
                    // On error the list already shown is left as it was.
                    if (view != null) {
                        view.hideProgress();
                        view.stopRefreshing();
                    }
                }
            });
        }
    }

    @Override
    public void onFavoritesUpdated(List<Feed> list) {
        if (view != null) {
            view.notifyItemsUpdated(list);
        }
    }

    @Override
    public void openItem(Feed flow) {
        final Feed finalFlow = flow;

        verifyFlowAccess(flow, new Callback<String>() {

            @Override
            public void onCompleted(String binderId) {
                fetchEntityAndOpen(finalFlow, binderId);
            }

            @Override
            public void onError(int errorCode, String error) {
                releaseBinderLoader();
            }
        });
    }


    private void verifyFlowAccess(final Feed finalUserFlow, final Callback<String> callback) {
        // Any previous fetcher is released first so only this one is held. The callback receives
        // the binder id when the listener reports onReady or a synced state change. Loader errors
        // and warnings clean up and hide the progress without calling the callback.
        showProgress();
        releaseBinderLoader();
        final String binderId = finalUserFlow.getBinderId();
        this.fetcher = new BinderLoader();
        this.fetcher.setListener(new BinderApi.BinderListener() {

            @Override
            public void onPagesLoaded(List<BoardUser> list) {
            }

            @Override
            public void onPagesChanged(List<BoardUser> list) {
            }

            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished() {
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {
            }

            @Override
            public void onPageUpdated(BoardUser boardUser, long l) {
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boardUsers) {
            }

            @Override
            public void onError2(int errorCode, String error) {
                fetcher.cleanup();
                hideProgress();
            }

            @Override
            public void onWarning(int errorCode, String error) {
                fetcher.cleanup();
                hideProgress();
            }

            @Override
            public void onReady() {
                if (callback != null) {
                    callback.onCompleted(binderId);
                }
                hideProgress();
            }

            @Override
            public void onStateChanged(boolean synced) {
                // Unsynced state changes are ignored, and only a synced one completes the open.
                if (synced) {
                    if (callback != null) {
                        callback.onCompleted(binderId);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onCompleted2() {
            }
        });
        // get the binder information
        this.fetcher.fetchBinderMeta(binderId, new Callback<BinderHandle>() {

            @Override
            public void onCompleted(BinderHandle binder) {
            }

            @Override
            public void onError(int errorCode, String error) {
                hideProgress();
                appendFlow(finalUserFlow);
            }
        });
    }

    private void fetchEntityAndOpen(Feed flow, String binderId) {
        // Relies on the fetcher that verifyFlowAccess created, and does nothing if it has been
        // released. NumberUtils.toLong gives 0 for a null or non-numeric sequence.
        if (fetcher != null) {
            fetcher.fetchSession("feed", org.apache.commons.lang3.math.NumberUtils.toLong(flow.getSequence()), new Callback<BaseEntity>() {

                @Override
                public void onCompleted(BaseEntity entity) {
                    if (view != null) {
                        if (entity != null && entity instanceof Feed) {
                            Feed feed = (Feed) entity;
                            TodoItem2 tf = feed.getFlowTarget();
                            if (tf != null) {
                                if (view != null) {
                                    view.openFlow(tf, feed);
                                }
                            } else if (feed.isTodoFeed()) {
                                if (view != null) {
                                    view.openTodoDetail(feed.getTodoItem3());
                                }
                            } else {
                                // a message: its binder opens at it
                                view.showBinder(UserBinderUtils.getUserBinder(binderId), feed);
                            }
                        } else {
                            appendFlow(flow);
                        }
                        hideProgress();
                    }
                }


                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, error);
                    hideProgress();
                    releaseBinderLoader();
                }
            });
        }
    }

}
