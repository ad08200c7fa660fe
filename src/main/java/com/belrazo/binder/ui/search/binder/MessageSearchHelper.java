/*
 * Fills the message tab's result list in two phases, chosen by fullReload. When fullReload is
 * false, the list is cleared; for a non-empty query, a loading item holding the board is added and
 * progress is shown. When fullReload is true, the feeds become child rows under the board's item,
 * and the loading state ends.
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

public class MessageSearchHelper extends BaseSearchHelper {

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
            // Results for a board with no matching item are dropped. Null feeds leave the item
            // loading and the progress view visible.
            SearchResultItem item = findBinderItem(binder);
            if (item == null) {
                return;
            }

            if (feeds != null) {
                item.state = SearchResultItem.ItemState.ItemLoaded;

                // Children share the parent's level and the index after it. Ids start at
                // adapter.getNextId and rise by one per feed, so three feeds starting at 7 get 7,
                // 8 and 9.
                int index = item.getIndex() + 1;
                int level = item.getLevel();
                int id = adapter.getNextId();
                List<SearchResultItem> children = new ArrayList<>();
                for (Feed feed : feeds) {
                    // A missing creator or text becomes an empty string, so a feed with neither
                    // shows as ": ".
                    String name = feed.getCreator() != null ? feed.getCreator().getFirstName() : null;
                    if (name == null) {
                        name = "";
                    }
                    String content = feed.getContent() != null ? feed.getContent().getText() : null;
                    if (content == null) {
                        content = "";
                    }

                    String title = String.format("%s: %s", name, content);
                    SearchResultItem vo = new SearchResultItem(id, title, true, false, level, index, false);
                    vo.data = feed;
                    vo.type = SearchResultItem.ItemType.ItemBinderFeed;
                    vo.state = SearchResultItem.ItemState.ItemLoaded;
                    vo.setExpandable(true);
                    vo.query = query;
                    vo.parent = item;
                    children.add(vo);
                    id++;
                }

                item.setChildCount(children.size());
                // Rows are appended to the end of the adapter's list, and then sections are
                // refreshed before the redraw.
                adapter.getItems().addAll(children);
                adapter.getLoadingItem().state = SearchResultItem.ItemState.ItemLoaded;
                adapter.refreshSections();
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
            }
        }
    }
}
