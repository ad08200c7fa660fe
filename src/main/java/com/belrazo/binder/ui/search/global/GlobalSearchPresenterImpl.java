/*
 * Drives global search for a GlobalSearchView2. initialize creates a mention loader and a
 * favorites loader for the current user, creates a DefaultSearchService and registers on the event
 * bus. attachView must run before search, which otherwise throws. search starts contact and team
 * searches, plus a user search when the session is valid; their callbacks share one running count
 * and one de-duplicated result list. It then posts the query on the bus. Bus events 154 and 155
 * forward binder and contact counts, the loader callbacks keep favoriteCount and mentionCount, and
 * cleanup releases the loaders and unregisters.
 */
package com.belrazo.binder.ui.search.global;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MentionManager;
import com.belrazo.binder.account.DefaultSearchService;
import com.belrazo.binder.account.DeviceEntity;
import com.belrazo.binder.account.FavoriteOperations;
import com.belrazo.binder.account.FavoritesManager;
import com.belrazo.binder.account.SearchService;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalSearchPresenterImpl implements GlobalSearchPresenter2, FavoriteOperations.FavoritesListener, DeviceEntity.FileListener {

    private SearchService searchService;
    private GlobalSearchView2 view;
    private FavoriteOperations mentionLoader;
    private DeviceEntity favoritesLoader;
    /**
     * Running totals start at 0 and are adjusted by list sizes from the loader callbacks, with no
     * clamping. For example, loading 5 feeds and then removing 2 leaves favoriteCount at 3.
     */
    private int favoriteCount = 0;
    private int mentionCount = 0;

    @Override
    public void onFeedsChanged(List<Feed> items) {
    }

    /**
     * Each load adds to favoriteCount rather than replacing it. A null list leaves the count
     * unchanged but still notifies an attached view.
     */
    @Override
    public void onFeedsLoaded(List<Feed> tos) {
        if (tos != null) {
            favoriteCount += tos.size();
        }
        if (view != null) {
            view.onFavoritesCountChanged(favoriteCount);
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> fos) {
        // Subtracts the number of removed feeds from the same running total that onFeedsLoaded
        // adds to.
        if (fos != null) {
            favoriteCount -= fos.size();
        }
        if (view != null) {
            view.onFavoritesCountChanged(favoriteCount);
        }
    }

    @Override
    public void onFavoritesAdded(List<Feed> tos) {
        // Favorites added through mentionLoader raise mentionCount by the list size. For example,
        // 2 then 3 gives 5.
        if (tos != null) {
            mentionCount += tos.size();
        }
        if (view != null) {
            view.onMentionsCountChanged(mentionCount);
        }
    }

    @Override
    public void onFavoritesRemoved(List<Feed> fos) {

    }

    @Override
    public void onFavoritesUpdated(List<Feed> tos) {
        // Updates also add their list size to mentionCount rather than setting it.
        if (tos != null) {
            mentionCount += tos.size();
        }
        if (view != null) {
            view.onMentionsCountChanged(mentionCount);
        }
    }

    /**
     * Called when the Presenter will be no longer used. This is the Presenter's chance to clean up resources
     * before it's garbage collected.
     */
    @Override
    public void cleanup() {
        // Nulling each loader after cleanup makes a repeated call skip it. Otto's unregister
        // throws when this object is not registered, so cleanup expects initialize to have run and
        // not to be called twice.
        if (mentionLoader != null) {
            mentionLoader.cleanup();
            mentionLoader = null;
        }
        if (favoritesLoader != null) {
            favoritesLoader.cleanup();
            favoritesLoader = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Called when the target view is detached from this Presenter; the view is no longer used afterwards.
     */
    @Override
    public void detachView() {
        // Every callback checks view for null, so results that arrive after detaching are dropped.
        view = null;
    }

    /**
     * This is where this Presenter can perform pre-initialisation. This method is the analog of onCreate() in Android.
     *
     * @param arguments The arguments passed in from the parent activity/fragment.
     */
    @Override
    public void initialize(Void arguments) {
        // The loaders are created even without a session, and cleanup then still releases them;
        // listeners are added only when a session exists.
        mentionLoader = new MentionManager();
        favoritesLoader = new FavoritesManager();
        Session session = AppSession.getInstance();
        if (session != null) {
            mentionLoader.getFavoritesOf(session.getCurrentUser(), this);
            favoritesLoader.addListener(session.getCurrentUser(), this);
        }

        searchService = new DefaultSearchService();
        // Registering lets Otto deliver BusEvents to onSubscribeEvent until cleanup unregisters.
        EventBusHolder.getBus().register(this);
    }

    /**
     * Every Presenter will need a reference to the Android UI i.e. an Activity or Fragment. This method should
     * be called when that this Presenter can initiate itself with the view.
     *
     * @param view The target view for this presenter.
     */
    @Override
    public void attachView(GlobalSearchView2 view) {
        this.view = view;
    }

    @Override
    public void search(String text) {
        // A view must be attached, because the progress and count updates below need it.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // These are atomic and concurrent types, so the callbacks can update the shared count and
        // list without locking, whichever threads they complete on.
        final AtomicInteger count = new AtomicInteger(0);
        final Session session = AppSession.getInstance();
        final boolean needSearchUser = session != null && session.isValid();
        // Contacts and users are collected together, and contains (via equals) keeps a person
        // found by both searches from being counted twice.
        final List<UserInfo> results = new CopyOnWriteArrayList<>();

        // search other contacts
        searchService.searchContacts(text, new Callback<List<ContactUserInfo>>() {
            @Override
            public void onCompleted(List<ContactUserInfo> data) {
                // Only new entries are counted. For example, 3 contacts of which 1 is already
                // present add 2. The view then gets the running total across all searches, so
                // totals grow as callbacks complete in any order: contacts 2 then teams 4 show 2,
                // then 6.
                if (data != null) {
                    int totalCount = 0;
                    for (ContactUserInfo result : data) {
                        if (!results.contains(result)) {
                            results.add(result);
                            totalCount++;
                        }
                    }
                    count.getAndAdd(totalCount);
                }
                if (view != null) {
                    view.onContactsCountChanged(count.get());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        searchService.searchTeams(text, new Callback<List<Team>>() {
            @Override
            public void onCompleted(List<Team> data) {
                // Teams are counted by list size only; they are not added to results and not
                // de-duplicated.
                if (data != null) {
                    count.getAndAdd(data.size());
                }
                if (view != null) {
                    view.onContactsCountChanged(count.get());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        // The user search and its progress indicator run only for a valid session. Both
        // onCompleted and onError hide the progress.
        if (needSearchUser) {
            // search users
            view.showProgress();
            searchService.searchUsers(text, new Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> data) {
                    int totalCount = 0;
                    if (data != null) {
                        if (data != null) {
                            for (OrderedItem orderedItem : data) {
                                UserInfo result = orderedItem;
                                // Skips the current user and anyone already found through
                                // contacts.
                                if (!results.contains(result) && !result.isMyself()) {
                                    results.add(result);
                                    totalCount++;
                                }
                            }

                        }
                        count.getAndAdd(totalCount);
                    }

                    if (view != null) {
                        view.hideProgress();
                        view.onContactsCountChanged(count.get());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        }

        // The query text is posted after the searches start, whether or not the user search ran,
        // so other bus subscribers receive it.
        LabelHolder label = new LabelHolder(text);
        EventBusHolder.getBus().post(label);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only codes 154 and 155 are handled, and their data must be an Integer or the cast
        // throws. Binder counts reach the view only through this path.
        switch (event.getCode()) {
            case 154: // binders count changed
                if (view != null) {
                    view.onBindersCountChanged((Integer) event.getData());
                }
                break;
            case 155: // contacts count changed
                if (view != null) {
                    view.onContactsCountChanged((Integer) event.getData());
                }
                break;
        }

    }
}
