/*
 * Base for one tab of the in-binder search. It listens on the event bus for query events, runs
 * each non-empty query against one binder through SearchManager, and hands the results to the
 * subclass's onSearchResults. Each query calls onSearchResults twice: first with fullReload false
 * so the subclass can reset its list, then with true when the results arrive. currentQuery makes
 * sure only the latest query's results are delivered. The binder comes from the arguments and the
 * adapter from onViewCreated, and until both exist a query is recorded but not run.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.account.SearchManager;
import com.belrazo.binder.account.SyncRequester;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.event.KeyHolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.n.search.SearchResultBaseFragment;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.search.global.SearchResultAdapter;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.SearchResultItem;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

/**
 * A tab of the binder search (messages, files, to-dos). It searches the binder given as "entity"
 * (a ReminderVo) for each query the binder search posts (KeyHolder): first onSearchResults without
 * fullReload (clear, show the binder's loading row), then with the results.
 */
public abstract class BaseSearchHelper extends SearchResultBaseFragment implements SearchResultView {
    /**
     * Created in onViewCreated and filled by the subclasses in onSearchResults.
     */
    protected SearchResultAdapter adapter;
    protected View progressView;
    private Board binder;
    private SyncRequester searchProvider;
    /**
     * The last query received; each callback compares its own query with it to drop stale results.
     */
    private String currentQuery;
    /** Hears the queries for this tab: the bus finds @Subscribe methods on the registered object's own class only. */
    private final Object searchListener = new Object() {
        @Subscribe
        public void onSearchEvent(KeyHolder key) {
            BaseSearchHelper.this.onSearchEvent(key);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Parcels.unwrap turns the Parceler wrapper back into its object. Anything other than
            // a ReminderVo leaves binder null, and then no query is searched.
            Object in = Parcels.unwrap((Parcelable) args.getParcelable("entity"));
            if (in instanceof ReminderVo) {
                binder = ((ReminderVo) in).toEntity();
            }
        }
        searchProvider = new SearchManager();
        // Registered in onCreate and unregistered in onDestroy, so queries are heard even while
        // there is no view; onSearchEvent checks adapter for that case.
        EventBusHolder.getBus().register(searchListener);
    }

    @Override
    public void onDestroy() {
        EventBusHolder.getBus().unregister(searchListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchResultAdapter(getActivity());
        getResultListView().setAdapter(adapter);
        // Set from the base fragment's progressBar. Until then progressView is null, so
        // showProgress and hideProgress do nothing.
        progressView = progressBar;
    }

    public void onSearchEvent(KeyHolder key) {
        final String query = key.getName();
        // Recorded before the guard, so a query that arrives before the view exists still becomes
        // the current one.
        currentQuery = query;
        if (adapter == null || binder == null) {
            return;
        }
        // The first call carries no result lists and lets the subclass clear its list. It runs for
        // empty queries too, so clearing the search box empties the tab.
        onSearchResults(null, null, null, null, binder, query, false);
        if (android.text.TextUtils.isEmpty(query)) {
            return;
        }
        // Each callback captures its own query. If the user types "ab" and then "abc", late
        // results for "ab" fail query.equals(currentQuery) and are dropped.
        searchProvider.send(query, binder, new SyncRequester.SyncCallback() {
            @Override
            public void onCompleted(List<Feed> feeds, List<BinderPage> pages, List<Document2> docs,
                                    List<TodoItem3> todos, String syncId) {
                // isAdded skips results that arrive after the fragment has left its activity.
                if (isAdded() && query.equals(currentQuery)) {
                    onSearchResults(feeds, pages, docs, todos, binder, query, true);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Errors only hide the progress; no message is shown to the user.
                hideProgress();
            }
        });
    }

    /** The row of the binder whose results are shown, or null. */
    protected SearchResultItem findBinderItem(Board board) {
        // Matches by identity: the loading row holds the Board object set as its data, so a row
        // made for a different Board object is not returned.
        SearchResultItem item = adapter.getLoadingItem();
        return item != null && item.data == board ? item : null;
    }

    /** A result (a row under the binder's) opens the binder at it, as a global search result does. */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResultItem item = adapter.getItem(position);
        // Rows without a parent are the binder row itself and are ignored; child rows carry the
        // matched entity in data.
        if (item.parent != null) {
            // The user binder is looked up by the searched binder's object id.
            Navigator.navigateToBinderWithEntity(getActivity(), UserBinderUtils.getUserBinder(binder.getObjectId()), (BaseEntity) item.data);
        }
    }

    @Override
    public void onSearchResult(int index, String action, Board binder, String url) {
    }

    @Override
    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String error) {
        hideProgress();
    }
}
