/*
 * Fills the files tab in two phases, chosen by fullReload. A non-full reload clears the list and,
 * for a non-empty query, adds a loading item holding the board and shows progress. A full reload
 * adds one child row per page and then one per file beneath the board's item, then marks loading
 * done and hides progress.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.vo.SearchResultItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PageAndFileSearchHelper extends BaseSearchHelper {

    @Override
    public void onSearchResults(List<Feed> feeds, List<BinderPage> pages,
                                List<Document2> files, List<TodoItem3> todos, Board binder, String query,
                                boolean fullReload) {
        if (!fullReload) {
            adapter.clearItems();
            // An empty query clears the list and hides progress without adding a loading item.
            if (TextUtils.isEmpty(query)) {
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
                return;
            }

            adapter.addLoadingItem();
            adapter.getLoadingItem().data = binder;
            adapter.getLoadingItem().state = SearchResultItem.ItemState.ItemLoading;
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Results for a board with no matching item are dropped.
            SearchResultItem item = findBinderItem(binder);
            if (item == null) {
                return;
            }

            // Files are added only when pages is not null; with null pages the item stays loading
            // even if files arrived.
            if (pages != null) {
                item.state = SearchResultItem.ItemState.ItemLoaded;

                int index = item.getIndex() + 1;
                int level = item.getLevel();
                // Ids continue from adapter.getNextId across pages and then files, so 2 pages and
                // 1 file starting at 10 get 10, 11 and 12.
                int id = adapter.getNextId();
                List<SearchResultItem> children = new ArrayList<>();
                for (BinderPage page : pages) {
                    SearchResultItem vo = new SearchResultItem(id, page.getName(), true, false, level, index, false);
                    vo.parent = item;
                    vo.data = page;
                    vo.type = SearchResultItem.ItemType.ItemBinderPage;
                    vo.state = SearchResultItem.ItemState.ItemLoaded;
                    vo.query = query;
                    // The prefix is the Page string with " %1$d" removed, followed by the entity
                    // label from LinkUtil.
                    String prefix = String.format("%1$s %2$s", getString(R.string.Page).replace(" %1$d", ""), LinkUtil.getEntityLabel((BaseEntity) page));
                    // The title uses the page name, then the original resource name, then the
                    // prefix alone; with prefix P and name "Plan" the title is "P: Plan".
                    if (!TextUtils.isEmpty(page.getName())) {
                        vo.setTitle(String.format("%1$s: %2$s", prefix, page.getName()));
                    } else if (!TextUtils.isEmpty(page.getOriginalResourceName())) {
                        vo.setTitle(String.format("%1$s: %2$s", prefix, page.getOriginalResourceName()));
                    } else {
                        vo.setTitle(prefix);
                    }
                    children.add(vo);
                    id++;
                }
                if (files != null) {
                    for (Document2 file : files) {
                        SearchResultItem vo = new SearchResultItem(id, file.getName(), true, false, level, index, false);
                        vo.parent = item;
                        vo.data = file;
                        vo.type = SearchResultItem.ItemType.ItemBinderFile;
                        vo.state = SearchResultItem.ItemState.ItemLoaded;
                        vo.query = query;
                        // A file with an empty name keeps the title passed to the constructor.
                        if (!TextUtils.isEmpty(file.getName())) {
                            vo.setTitle(file.getName());
                        }
                        children.add(vo);
                        id++;
                    }
                }
                // The child count covers pages and files together, for example 2 plus 1 gives 3.
                item.setChildCount(children.size());
                adapter.getItems().addAll(children);
                adapter.getLoadingItem().state = SearchResultItem.ItemState.ItemLoaded;
                adapter.refreshSections();
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
            }
        }
    }
}
