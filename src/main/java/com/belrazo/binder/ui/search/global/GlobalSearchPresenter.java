/*
 * Searches the user's binders by name, first among binders held locally and then page by page on
 * the server, and can search inside an opened binder. search shows sorted local matches at once,
 * then requests server pages of 20, first from recent data and, once a short page ends that phase,
 * from old data; onViewMore fetches each further page, and serverCallback advances the offset and
 * phase. onOpenBinder opens a binder and, when its state changes, asks the SyncRequester for
 * matches of the current keyword in it. initialize creates the services and registers for
 * LabelHolder events, and cleanup releases opened binders and drops the services.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DefaultSearchService;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.account.SearchManager;
import com.belrazo.binder.account.SearchService;
import com.belrazo.binder.account.SyncRequester;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter which searches binders both locally and remotely.
 *
 */
public class GlobalSearchPresenter implements GlobalSearchListener {
    private static final String TAG = "GlobalSearchPresenter";
    GlobalSearchView view;
    String keyword;
    private SearchService binderRepository;
    /**
     * Every binder opened by onOpenBinder, kept so cleanup can release each one.
     */
    private List<BinderApi> openedBinders;
    private MemberService localBinderRepository;
    /**
     * Number of server results received so far in the current phase, used as the start of the next
     * page.
     */
    private int offset;
    SyncRequester searchRepository;

    /**
     * False while paging recent data and true once the recent phase is used up; each new search
     * resets it.
     */
    private boolean searchingOldData = false;

    /**
     * Shared by search, behind a keyword check, and by onViewMore, which passes it directly.
     */
    private final Callback<List<UserBoard>> serverCallback = new Callback<List<UserBoard>>() {
        @Override
        public void onCompleted(List<UserBoard> userBinders) {
            // Server pages reach the view with fromServer true, while the local matches shown by
            // search use false.
            if (view != null) {
                view.hideProgress();
                view.showBinders(userBinders, keyword, true);
            }
            int count = userBinders.size();
            offset += count;
            //total name matched list from server
            Log.d(TAG, "Total {} UserBinder searched by server from " + (searchingOldData ? " old data." : "recent data"), offset);
            // 20 is the page size that search and onViewMore request, so a shorter page means the
            // phase is used up. For example, pages of 20, 20 and 7 give offset 47, and then the
            // recent phase ends.
            if (count < 20) {
                if (searchingOldData) {
                    Log.d(TAG, "All UserBinder searched by server from old data.");
                    if (view != null) {
                        view.onNoMoreOldResults();
                    }
                } else {
                    Log.d(TAG, "All recent UserBinder searched by server from recent data.");
                    // Old data is paged from its own start, so the next onViewMore asks for old data
                    // from offset 0.
                    offset = 0;
                    searchingOldData = true;
                    if (view != null) {
                        view.onMoreResults();
                    }
                }
            } else {
                // A full page of 20 means more may follow in the same phase.
                if (view != null) {
                    view.onMoreResults();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Errors hide progress and report the current keyword; offset and phase stay
            // unchanged, so a later onViewMore requests the same page again.
            if (view != null) {
                view.hideProgress();
                view.showSearchError(errorCode, errorMsg, keyword);
            }
        }
    };

    /**
     * Collects local binders whose display name contains the query, ignoring case, and sorts them
     * with binderComparator; with no local repository, as after cleanup, the list is empty.
     */
    private List<UserBoard> searchLocalBinders(final String query) {
        final List<UserBoard> matched = new ArrayList<UserBoard>();

        if (localBinderRepository != null) {
            localBinderRepository.retrieveBinders(true, new Callback<Collection<UserBoard>>() {
                @Override
                public void onCompleted(Collection<UserBoard> userBinders) {
                    for (UserBoard binder : userBinders) {
                        String title = SessionUtils.getDisplayName(binder);
                        if (matchesKeyword(title, query)) {
                            matched.add(binder);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        Collections.sort(matched, binderComparator);
        Log.d(TAG, "getLocalMatchedBinders(), total number={}", matched.size());
        return matched;
    }

    /**
     * Returns true if the text contains the keyword, ignoring case.
     */
    private boolean matchesKeyword(String text, String keyword) {
        // For example, "Project Plan" and "PLAN" both become lowercase, so "plan" is found at
        // index 8; empty text or an empty keyword never matches.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            // Make sure that strings are same case
            text = text.toLowerCase();
            keyword = keyword.toLowerCase();
            return text.indexOf(keyword) != -1;
        }
        return false;
    }

    @Override
    public void onViewMore() {
        if (view != null) {
            view.showProgress();
        }
        binderRepository.searchBoards(keyword, offset, 20, searchingOldData, serverCallback);
    }

    @Override
    public void cleanup() {
        // Clearing the keyword makes replies to pending searches fail the keyword check in search.
        keyword = null;
        EventBusHolder.getBus().unregister(this);

        // cleanup all the result binders
        if (openedBinders != null) {
            for (BinderApi binder : openedBinders) {
                binder.cleanup();
            }
            openedBinders.clear();
        }

        if (binderRepository != null) {
            binderRepository = null;
        }
        if (searchRepository != null) {
            searchRepository = null;
        }

        if (localBinderRepository != null) {
            localBinderRepository.cleanup();
            localBinderRepository = null;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(LabelHolder obj) {
        search(obj.getName());
    }

    @Override
    public void onOpenBinder(UserBoard userBinder) {
        BinderApi binder = new BinderLoader();
        binder.setListener(new BinderEventListener(userBinder));
        binder.openBinder(userBinder, null);
        openedBinders.add(binder);
    }

    public void search(String q) {
        keyword = q;
        // Paging restarts at the beginning for the new keyword.
        offset = 0;
        if (view != null) {
            // Local matches are shown before the server request starts, and only while a view is
            // attached.
            final List<UserBoard> matchedBinders = searchLocalBinders(q);
            view.showBinders(matchedBinders, q, false);
            view.showProgress();
        }
        // Set after the local search and before the request, so the first server page always comes
        // from recent data.
        searchingOldData = false;
        // A reply that comes after a newer query is dropped.
        binderRepository.searchBoards(keyword, offset, 20, searchingOldData, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> userBinders) {
                if (TextUtils.equals(q, keyword)) {
                    serverCallback.onCompleted(userBinders);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (TextUtils.equals(q, keyword)) {
                    serverCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onCreateChat(String email, String userId) {
        if (view != null) {
            view.onContactSelected(email, userId);
        }
    }

    @Override
    public void initialize(Void obj) {
        binderRepository = new DefaultSearchService();
        localBinderRepository = new BinderRepositoryImpl();
        searchRepository = new SearchManager();
        openedBinders = new ArrayList<BinderApi>();
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void attachView(GlobalSearchView view) {
        this.view = view;
    }

    /**
     * Orders higher status first, then more recent activity first; status 2 sorts before 1, and
     * with equal status a sort time of 500 comes before 300.
     */
    private final Comparator<UserBoard> binderComparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard b1, UserBoard b2) {
            int status1 = b1.getStatus();
            int status2 = b2.getStatus();
            if (status1 != status2) {
                // Descending by status; equal sort times fall through to 0.
                return status2 - status1;
            } else {
                long t1 = sortTimeOf(b1);
                long t2 = sortTimeOf(b2);
                if (t1 < t2) {
                    return 1;
                } else if (t1 > t2) {
                    return -1;
                }
            }

            return 0;
        }

        private long sortTimeOf(UserBoard ub) {
            long activeTime = ub.getLastFeedTimestamp();
            // Without a positive last feed timestamp, the binder's update time is used instead.
            if (activeTime <= 0) {
                activeTime = ub.getBinder().getUpdatedTime();
            }

            return activeTime;
        }
    };

    /**
     * Reacts only to state changes of the opened binder; all other events are ignored.
     */
    class BinderEventListener implements BinderApi.BinderListener {
        private final UserBoard binder;

        BinderEventListener(UserBoard b) {
            binder = b;
        }

        @Override
        public void onSyncStarted() {
        }

        @Override
        public void onSyncFinished() {
        }

        @Override
        public void onWarning(int code, String msg) {

        }

        @Override
        public void onReady() {
        }

        @Override
        public void onPagesLoaded(List<BoardUser> binderPages) {
        }

        @Override
        public void onPagesChanged(List<BoardUser> binderPages) {
        }

        @Override
        public void onStateChanged(boolean opened) {
            // Each state change, whether opening or closing, sends a search for the current
            // keyword inside this binder.
            searchRepository.send(keyword, binder, new ServerSearchCallback());
        }

        @Override
        public void onItemAdded(BinderApi.ItemInfo feedInfo) {
        }

        @Override
        public void onPageUpdated(BoardUser binderPageInfo, long updatePosition) {
        }

        @Override
        public void onBoardsLoaded(List<BoardUser> userBinders) {
            // do nothing
        }

        @Override
        public void onError2(int errorCode, String errorMessage) {
        }

        @Override
        public void onCompleted2() {
            // do nothing
        }

        class ServerSearchCallback implements SyncRequester.SyncCallback {

            @Override
            public void onCompleted(List<Feed> results, List<BinderPage> pages, List<Document2> docs, List<TodoItem3> todos, String syncServerUrl) {
                // Results reach the view only when a view is attached and the string passed as the
                // last argument equals the current keyword.
                if (view != null && TextUtils.equals(syncServerUrl, keyword)) {
                    view.showSearchResults(results, pages, docs, todos, binder, syncServerUrl);
                }
            }

            @Override
            public void onError(int response, String error) {
                // Errors are reported for this binder with the current keyword, without that
                // comparison.
                if (view != null) {
                    view.showBinderError(response, error, binder, keyword);
                }
            }
        }
    }

}
