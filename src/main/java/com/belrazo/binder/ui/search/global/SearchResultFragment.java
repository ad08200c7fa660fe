package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.n.search.SearchResultBaseFragment;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.SearchResultItem;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends SearchResultBaseFragment implements GlobalSearchView, SearchResultAdapter.OnToggleListener {
    private static final String TAG = SearchResultFragment.class.getSimpleName();

    private SearchResultAdapter resultAdapter;
    /**
     * The presenter, as seen through its listener interface. It is set in onCreate, so calls that
     * come before that are skipped by the null checks.
     */
    private GlobalSearchListener listener;
    /**
     * Looked up by name in onCreate. Each use checks it and the listener it needs for null, so a
     * missing controller or listener just skips that action.
     */
    private GlobalSearchControllerImpl controller;
    private ListView resultList;
    /**
     * A single footer instance. onMoreResults and onNoMoreOldResults add it and remove it as
     * results change.
     */
    private TextView viewMoreView;

    private void closeActivity() {
        Activity activity = getActivity();
        // The keyboard is hidden before finish() so it does not stay open over the next screen.
        KeyboardUtils.hideKeyboard(activity);
        activity.finish();
    }

    /**
     * Builds the footer only. It first appears in the list when onMoreResults adds it.
     */
    private void addViewMoreFooter() {
        viewMoreView = new TextView(getContext());
        viewMoreView.setGravity(Gravity.CENTER);
        viewMoreView.setText(R.string.View_more);
        viewMoreView.setTextColor(Color.WHITE);

        // Converts 16 dp to pixels so the padding looks the same on every screen density.
        final int padding = NavigationUtils.dpToPx(getActivity(), 16.0F);

        viewMoreView.setPadding(padding, padding, padding, padding);
        viewMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onViewMore();
                }
            }
        });
    }

    private void openFeed(Feed feed) {
        if (controller != null && controller.getOpenFeedActionListener() != null) {
            UserBoard userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
            // The feed is wrapped with a ChatImpl for the binder that owns it, found by the feed's
            // binder id.
            controller.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(userBinder), feed.getId()));
        }
        // The event is posted whether or not a controller listener ran. GlobalSearchActivity
        // handles code 156 by navigating to the feed.
        BusEvent event = new BusEvent(156);
        event.setData(feed);
        EventBusHolder.getBus().post(event);
    }

    /**
     * Replaces the list with one collapsed row per binder. Ids count up from the adapter's next
     * id: with a next id of 5, three binders get ids 5, 6 and 7. Each row gets the root's id as
     * its fifth constructor argument (the parent id) and the root's level plus one as its sixth
     * (the depth).
     */
    private void addBinderResults(List<UserBoard> userBinders) {
        final List<SearchResultItem> items = resultAdapter.getItems();

        items.clear();
        int order = resultAdapter.getNextId();
        int level = resultAdapter.getRootId();
        int topLevelChild = resultAdapter.getRootItem().getLevel() + 1;

        for (UserBoard binder : userBinders) {
            SearchResultItem item = new SearchResultItem(order, SessionUtils.getDisplayName(binder), true, false, level, topLevelChild, false);
            item.data = binder;
            item.type = SearchResultItem.ItemType.ItemBinder;
            // Binder items start collapsed in a freshly built list.
            item.setExpanded(false);

            items.add(item);
            order++;
        }

        if (resultAdapter.getRootItem() != null) {
            // The root's child count becomes the number of binder rows just added.
            resultAdapter.getRootItem().setChildCount(items.size());
        }
    }

    @Override
    public void onNoMoreOldResults() {
        resultList.removeFooterView(viewMoreView);
    }

    @Override
    public void onMoreResults() {
        // Removing the footer before adding it keeps it from being added twice when more results
        // are reported more than once.
        resultList.removeFooterView(viewMoreView);
        resultList.addFooterView(viewMoreView);
    }

    @Override
    public void onContactSelected(String email, String userId) {
        // The order matters: the create-chat listener reads index 0 as the email and index 1 as
        // the user id.
        String[] data = {email, userId};
        if (controller != null && controller.getOnCreateChatListener() != null) {
            controller.getOnCreateChatListener().onEvent(data);
        }
    }

    /**
     * A row that is not loaded and is ready to load is marked as loading, and the presenter is
     * asked to fetch its contents. It still expands right away, and its children are added later
     * by showSearchResults. While a row is loading, further taps return early, so no second
     * request is made.
     */
    @Override
    public void toggleItem(View view, int position) {
        SearchResultItem item = resultAdapter.getItem(position);
        // toggle entity
        if (!item.isLoaded()) {
            // load binder data
            if (item.isReadyToLoad()) {
                item.state = SearchResultItem.ItemState.ItemLoading;
                if (listener != null) {
                    listener.onOpenBinder((UserBoard) item.data);
                }
            } else if (item.isLoading()) {
                return;
            }
        }

        // Collapsing removes the rows that follow this one and are deeper than it, stopping at the
        // first row at the same depth or shallower. For a binder at depth 1 in position 2, with
        // rows 3 and 4 at depth 2 and row 5 at depth 1, rows 3 and 4 are removed.
        if (item.isExpanded()) {
            // collapse
            item.setExpanded(false);
            item = resultAdapter.getItem(position);
            List<SearchResultItem> newList = new ArrayList<>();
            for (int i = position + 1; i < resultAdapter.getCount(); i++) {
                if (item.getLevel() < resultAdapter.getItem(i).getLevel()) {
                    newList.add(resultAdapter.getItem(i));
                } else {
                    break;
                }
            }
            resultAdapter.removeItems(newList);
            resultAdapter.notifyDataSetChanged();
        } else {
            // expand
            item = resultAdapter.getItem(position);
            // The row is marked as expanded before expandItem is called, so the adapter sees the
            // new state.
            item.setExpanded(true);
            resultAdapter.expandItem(item);
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set up here, before any view exists, and only gets this fragment as its
        // view in onViewCreated.
        GlobalSearchPresenter presenter = new GlobalSearchPresenter();
        this.listener = presenter;
        presenter.initialize(null);
        this.controller = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().
                getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            // Lets the presenter release its resources before the fragment is destroyed.
            listener.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is only created here, so methods that touch resultAdapter must not run
        // before the view is created.
        resultAdapter = new SearchResultAdapter(getActivity());
        resultAdapter.setOnToggleListener(this);

        resultList = getResultListView();
        resultList.setAdapter(resultAdapter);
        addViewMoreFooter();

        if (listener != null) {
            // Attached last, once the adapter and footer exist, so the presenter's first callbacks
            // can fill the list.
            listener.attachView(this);
        }
    }

    /**
     * Scans the rows in order and returns the first whose data equals the binder, or null if there
     * is none. The binder itself must not be null, because equals is called on it.
     */
    protected SearchResultItem findBinderItem(UserBoard binder) {
        List<SearchResultItem> items = resultAdapter.getItems();
        for (SearchResultItem i : items) {
            Object object = i.data;
            if (object instanceof UserBoard && binder.equals(object)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Expand/Collapse the item or open detail view
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResultItem item = resultAdapter.getItem(position);
        switch (item.type) {
            case ItemBinder:
                // A tap on an expanded binder opens its chat. A tap on a collapsed binder expands
                // it, loading it first if needed.
                if (item.isExpanded()) {
                    openChat((UserBoard) item.data);
                } else {
                    toggleItem(v, position);
                }
                break;
            case ItemBinderFeed:
                Feed feed = (Feed) item.data;
                // The feed opens only when checkBoardHistoryLimit returns false. The controller's
                // history-permission listener is passed in when one exists, and null otherwise.
                if (!UsageLimits.checkBoardHistoryLimit(feed, controller != null && controller.getMessageHistoryBeyondPermissionEventListener() != null ?
                        controller.getMessageHistoryBeyondPermissionEventListener() : null)) {
                    openFeed(feed);
                }
                break;
            case ItemBinderPage:
                openPage((UserBoard) item.parent.data, (BinderPage) item.data);
                break;
            case ItemBinderFile:
                openFile((UserBoard) item.parent.data, (Document2) item.data);
                break;
            case ItemBinderTodo:
                openTodo((UserBoard) item.parent.data, (TodoItem) item.data);
                break;
            case ItemBinderUser:
                BoardUser user = (BoardUser) item.data;
                if (listener != null) {
                    // A member row starts a chat through the presenter, using the member's email
                    // and id.
                    listener.onCreateChat(user.getEmail(), user.getId());
                }
                break;
        }
    }

    @Override
    public void showBinders(List<UserBoard> binders, String keyword, boolean isOld) {
        // Older results are merged into the list. A binder that is already listed keeps its row
        // and is collapsed. A new binder gets a new row at the end, with ids continuing from the
        // adapter's next id.
        if (isOld) {
            List<SearchResultItem> items = resultAdapter.getItems();
            int order = resultAdapter.getNextId();
            int level = resultAdapter.getRootId();
            int topLevelChild = resultAdapter.getRootItem().getLevel() + 1;

            for (UserBoard binder : binders) {
                SearchResultItem item = findBinderItem(binder);
                if (item == null) {
                    // create binder item
                    item = new SearchResultItem(order, SessionUtils.getDisplayName(binder), true, false, level, topLevelChild, false);
                    item.data = binder;
                    item.type = SearchResultItem.ItemType.ItemBinder;
                    items.add(item);
                    order++;
                } else {
                    item.setExpanded(false);
                }
                // set to ready to load
                item.state = SearchResultItem.ItemState.ItemReadyToLoad;
            }
            // all binders loaded
            resultAdapter.getRootItem().state = SearchResultItem.ItemState.ItemLoaded;
            // The child count is the size of the whole item list here, rows of any depth included.
            resultAdapter.getRootItem().setChildCount(items.size());
            resultAdapter.refreshItems();
            resultAdapter.notifyDataSetChanged();
        } else {
            // flush the list
            resultAdapter.clearItems();
            addBinderResults(binders);
            resultAdapter.rebuildItems();
        }
        // Sent after either branch with the root's current child count, boxed as an Integer, under
        // code 154.
        BusEvent event = new BusEvent(154);
        event.setData(Integer.valueOf(resultAdapter.getRootItem().getChildCount()));
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void showSearchResults(List<Feed> feeds, List<BinderPage> pages, List<Document2> files, List<TodoItem3> todos, UserBoard binder, String keyword) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);

        // Results are dropped when their binder no longer has a row.
        SearchResultItem binderItem = findBinderItem(binder);
        if (binderItem == null) {
            return;
        }

        // The check is also needed because getString further down requires the fragment to be
        // attached.
        if (!isAdded()) {
            // fragment is not added
            return;
        }

        binderItem.state = SearchResultItem.ItemState.ItemLoaded;

        // Child rows are one level deeper than the binder, use the binder's id as their parent id,
        // and take ids counting up from the adapter's next id.
        int level = binderItem.getLevel() + 1;
        int parentLevel = binderItem.getId();
        List<SearchResultItem> items = new ArrayList<>();
        int order = resultAdapter.getNextId();

        // Each kind of result is only shown when its boolean resource is enabled. When it is
        // disabled, that list is skipped and adds no ids.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_feed)) {
            // feeds
            for (Feed feed : feeds) {
                String displayName = feed.getCreator().getFirstName() + ": " + feed.getContent().getText();
                SearchResultItem item = new SearchResultItem(order, displayName, true, false, parentLevel, level, false);
                item.data = feed;
                item.type = SearchResultItem.ItemType.ItemBinderFeed;
                item.state = SearchResultItem.ItemState.ItemLoaded;
                // Feed rows are marked as expanded and loaded, so tapping them never starts a
                // load.
                item.setExpanded(true);
                item.keyword = keyword;
                item.parent = binderItem;
                items.add(item);
                order++;
            }
        }

        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_page)) {
            // pages
            for (BinderPage page : pages) {
                SearchResultItem item = new SearchResultItem(order, page.getName(), true, false, parentLevel, level, false);
                item.parent = binderItem;
                item.data = page;
                item.type = SearchResultItem.ItemType.ItemBinderPage;
                item.state = SearchResultItem.ItemState.ItemLoaded;
                item.keyword = keyword;
                // Removes " %1$d" from the Page string and puts the page name after it. If that
                // string were "Page %1$d" and the page name were "Intro", displayName would be
                // "Page Intro".
                String displayName = String.format("%1$s %2$s", getString(R.string.Page).replace(" %1$d", ""), page.getName());
                // The description falls back from the page name to the original resource name, and
                // then to displayName alone.
                if (!TextUtils.isEmpty(page.getName())) {
                    item.setDescription(String.format("%1$s: %2$s", displayName, page.getName()));
                } else if (!TextUtils.isEmpty(page.getOriginalResourceName())) {
                    item.setDescription(String.format("%1$s: %2$s", displayName, page.getOriginalResourceName()));
                } else {
                    item.setDescription(displayName);
                }
                items.add(item);
                order++;
            }
        }

        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_file)) {
            // files
            for (Document2 file : files) {
                SearchResultItem item = new SearchResultItem(order, file.getName(), true, false, parentLevel, level, false);
                item.parent = binderItem;
                item.data = file;
                item.type = SearchResultItem.ItemType.ItemBinderFile;
                item.state = SearchResultItem.ItemState.ItemLoaded;
                item.keyword = keyword;
                // A file with an empty name gets no description.
                if (!TextUtils.isEmpty(file.getName())) {
                    item.setDescription(file.getName());
                }
                items.add(item);
                order++;
            }
        }

        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_todo)) {
            // todos
            for (TodoItem todo : todos) {
                SearchResultItem item = new SearchResultItem(order, todo.getName(), true, false, parentLevel, level, false);
                item.parent = binderItem;
                item.data = todo;
                item.type = SearchResultItem.ItemType.ItemBinderTodo;
                item.state = SearchResultItem.ItemState.ItemLoaded;
                item.keyword = keyword;
                items.add(item);
                order++;
            }
        }

        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_member)) {
            // members
            List<BoardUser> boardUsers = binder.getBinder().getMembers();
            for (BoardUser boardUser : boardUsers) {
                if (containsIgnoreCase(boardUser.getName(), keyword)) {
                    // display name match
                    SearchResultItem item = new SearchResultItem(order, boardUser.getName(), true, false, parentLevel, level, false);
                    item.parent = binderItem;
                    item.data = boardUser;
                    item.type = SearchResultItem.ItemType.ItemBinderUser;
                    item.state = SearchResultItem.ItemState.ItemLoaded;
                    items.add(item);
                } else if (!TextUtils.isEmpty(boardUser.getEmail()) && containsIgnoreCase(boardUser.getEmail(), keyword)) {
                    // email match
                    SearchResultItem item = new SearchResultItem(order, boardUser.getName(), true, false, parentLevel, level, false);
                    item.parent = binderItem;
                    item.data = boardUser;
                    item.type = SearchResultItem.ItemType.ItemBinderUser;
                    item.state = SearchResultItem.ItemState.ItemLoaded;
                    items.add(item);
                } else {
                    // A member that does not match is skipped before the order counter goes up, so
                    // ids stay consecutive.
                    continue;
                }
                order++;
            }
        }

        // update item count
        binderItem.setChildCount(items.size());
        // add items to list
        resultAdapter.getItems().addAll(items);
        // sort
        resultAdapter.sortItems();
        // update
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBinderError(int code, String reason, UserBoard binder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code, reason, keyword);
        SearchResultItem binderItem = binder != null ? findBinderItem(binder) : null;
        if (binderItem != null) {
            binderItem.state = SearchResultItem.ItemState.ItemReadyToLoad;
            binderItem.setExpanded(false);
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSearchError(int code, String error, String keyword) {
        //do nothing
    }

    private void openChat(UserBoard binder) {
        // Opening a chat only goes through the controller. Nothing happens when it has no
        // open-chat listener.
        if (controller != null && controller.getOpenChatActionListener() != null) {
            controller.getOpenChatActionListener().onAction(null, new ChatImpl(binder));
        }
    }

    /**
     * With no parent binder nothing opens. Otherwise the binder opens at the page, and the search
     * activity closes.
     */
    private void openPage(UserBoard binder, BinderPage page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }
        Board board = new Board();
        board.setId(binder.getBinderId());
        Navigator.navigateToBinderWithEntity(getActivity(), binder, page);
        closeActivity();
    }

    /**
     * Works like openPage, but opens the binder at the file.
     */
    private void openFile(UserBoard binder, Document2 file) {
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }
        Board board = new Board();
        board.setId(binder.getBinderId());
        Navigator.navigateToBinderWithEntity(getActivity(), binder, file);
        closeActivity();
    }

    private void openTodo(UserBoard binder, TodoItem todo) {
        if (controller != null && controller.getOpenTodoActionListener() != null) {
            controller.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        }
    }
}
