/*
 * Fills the To-Do tab. On the first call for a query it resets the adapter and adds one loading
 * row for the binder. On the result call it adds one child row per to-do under that row and marks
 * the row loaded.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.vo.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * To-Do tab. Matching to-dos are listed as children of the board's result row, like the other tabs.
 */
public class ToDoSearchHelper extends BaseSearchHelper {

    @Override
    public void onSearchResults(List<Feed> feeds, List<BinderPage> pages,
                                List<Document2> files, List<TodoItem3> todos, Board binder, String query,
                                boolean fullReload) {
        // The first call for a query resets the list; an empty query stops here with an empty list
        // and hidden progress.
        if (!fullReload) {
            adapter.clearItems();
            if (TextUtils.isEmpty(query)) {
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
                return;
            }

            adapter.addLoadingItem();
            // The row's data is set to the binder so that findBinderItem can later match it by
            // identity.
            adapter.getLoadingItem().data = binder;
            adapter.getLoadingItem().state = SearchResultItem.ItemState.ItemLoading;
            progressView.setVisibility(View.VISIBLE);
        } else {
            SearchResultItem item = findBinderItem(binder);
            // With no loading row, or with a null to-do list, the list and its progress are left
            // as they were.
            if (item == null || todos == null) {
                return;
            }
            item.state = SearchResultItem.ItemState.ItemLoaded;

            // Children take the position after the binder row and its level. Ids start at
            // getNextId and rise by one: for a first query the binder row gets id 1, so three
            // to-dos get ids 2, 3 and 4.
            int index = item.getIndex() + 1;
            int level = item.getLevel();
            int id = adapter.getNextId();
            List<SearchResultItem> children = new ArrayList<>();
            for (TodoItem3 todo : todos) {
                SearchResultItem vo = new SearchResultItem(id, todo.getName(), true, false, level, index, false);
                vo.parent = item;
                vo.data = todo;
                vo.type = SearchResultItem.ItemType.ItemBinderTodo;
                vo.state = SearchResultItem.ItemState.ItemLoaded;
                vo.query = query;
                children.add(vo);
                id++;
            }
            item.setChildCount(children.size());
            // Children are appended to the full item list; refreshSections rebuilds the shown
            // rows, which lists them under their parent only if that row is expanded.
            adapter.getItems().addAll(children);
            adapter.refreshSections();
            adapter.notifyDataSetChanged();
            progressView.setVisibility(View.GONE);
        }
    }
}
