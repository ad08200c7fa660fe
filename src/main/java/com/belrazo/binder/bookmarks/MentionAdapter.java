/*
 * Backs the mention list. setItems stores the caller's list and sorts it in place, and the
 * fragment reports removals through removeItem or markDeleted. Item rows are drawn by
 * BookmarkItemViewHolder and the trailing row by an EmptyStateViewHolder. Positions map straight
 * onto items, with the footer taking the last position, so getItem, getItemViewType and
 * getItemCount must agree on when the footer exists.
 */
package com.belrazo.binder.bookmarks;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.highlights.EmptyStateViewHolder;
import com.belrazo.binder.highlights.UserCache;
import com.belrazo.binder.highlights.UserCacheImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.widget.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mentions sorted by newest update, plus one footer row (type 100) after them while showFooter
 * holds and the list is non-empty; item rows are type 101. deletedFeeds holds ids of feeds marked as
 * removed.
 */
public class MentionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Feed> items = new ArrayList<>();
    private BookmarkItemViewHolder.ItemListener listener;
    private Map<String, Feed> deletedFeeds = new HashMap<>();
    private boolean showFooter = true;
    /**
     * Orders by updated time, newest first. For times 9 and 5, compare(9, 5) returns -1, so the
     * feed updated at 9 comes first. Equal times keep their relative order because
     * Collections.sort is stable.
     */
    private Comparator<Feed> comparator = new Comparator<Feed>() {
        @Override
        public int compare(Feed o1, Feed o2) {
            long time1 = o1.getUpdatedTime();
            long time2 = o2.getUpdatedTime();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            return 0;
        }
    };
    private final UserCache helper = new UserCacheImpl();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds an EmptyStateViewHolder for view type
        // 100.
        if (getItemViewType(position) == 100) {
            ((EmptyStateViewHolder) holder).bind(position);
        } else {
            // items indexed as removed are not bound
            if (!isMarkedDeleted(getItem(position))) {
                holder.bind(position);
            }
        }
    }


    /**
     * The list reference is kept rather than copied, so sorting here and clearing in clearItems
     * also change the caller's list.
     */
    public void setItems(List<Feed> items) {
        this.items = items;
        sortItems();
    }

    public void clearItems() {
        items.clear();
        // Clearing the index too means isMarkedDeleted is false for every feed afterwards.
        deletedFeeds.clear();
        super.notifyDataSetChanged();
    }

    public UserCache getHelper() {
        return helper;
    }

    public void sortItems() {
        Collections.sort(items, comparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // no footer when there are no items
        int count = items.size();
        if (count == 0) {
            return 0;
        }

        return showFooter ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // With showFooter set and 3 items, getItemCount is 4, so position 3 is the footer and
        // positions 0 to 2 are items.
        if (showFooter && position == getItemCount() - 1) {
            return 100;
        }
        return 101;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return createFooterViewHolder(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_list_item_mention_me, parent, false);
            BookmarkItemViewHolder holder = new BookmarkItemViewHolder(v, this);
            holder.setListener(listener);
            return holder;
        }
    }

    /**
     * The id is dropped from the removed index first, then the first feed matching by identity or
     * id is removed. This does not notify; notifyItemsDeleted calls sortItems afterwards, which does.
     */
    public void removeItem(Feed item) {
        if (item != null && deletedFeeds != null) {
            deletedFeeds.remove(item.getId());
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        if (items == null || items.isEmpty() || item == null) {
            return;
        }

        Iterator<Feed> iterator = items.iterator();
        Feed i;
        while (iterator.hasNext()) {
            i = iterator.next();
            // Matching by id as well as by identity lets a separate Feed object with the same id
            // remove the listed entry. The break means only the first match is removed.
            if (i == item || i.getId().equals(item.getId())) {
                iterator.remove();
                break;
            }
        }
    }

    public Feed getItem(int position) {
        // Returns null for the footer position. Every other position indexes items directly.
        if (showFooter && position == getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    public void setListener(BookmarkItemViewHolder.ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Marks feeds by id without notifying the view, so rows that are already bound keep their
     * content, and a later bind of such a row skips holder.bind. Null entries in the list are
     * ignored.
     */
    public void markDeleted(List<Feed> feeds) {
        if (feeds != null) {
            for (Feed feed : feeds) {
                if (feed != null) {
                    deletedFeeds.put(feed.getId(), feed);
                }
            }
        }
    }

    public boolean isMarkedDeleted(Feed feed) {
        return feed != null ? deletedFeeds.containsKey(feed.getId()) : false;
    }

    protected BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer, parent, false);
        return new EmptyStateViewHolder(view, null, 1);
    }
}
