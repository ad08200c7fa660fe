/*
 * Callbacks a result list receives. onSearchResults delivers the feeds, pages, files and to-dos
 * found for a board and query, and fullReload separates the clear-and-load phase from the fill
 * phase. onSearchResult reports a single result action with its index and url.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;

import java.util.List;

public interface SearchResultView extends BaseView {
    void onSearchResults(List<Feed> feeds, List<BinderPage> pages,
                         List<Document2> files, List<TodoItem3> todos, Board binder,
                         String query, boolean fullReload);

    void onSearchResult(int index, String action, Board binder, String url);
}
