/*
 * Backs the bookmark list. It holds DecoratedFeed rows sorted newest first, picks a row layout and
 * holder from each feed's type code, and adds a footer row after the feeds when there are any. It
 * also keeps a map of feeds reported deleted: callers fill it through markDeleted and query it
 * through isMarkedDeleted, and removeEntity drops both the map entry and the row. setItems, clear
 * and sortAndNotify redraw the whole list. removeEntity does not, so its caller has to follow it
 * with sortAndNotify.
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.highlights.EmptyStateViewHolder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "BookmarkAdapter";
    private List<DecoratedFeed> items = new ArrayList();
    private Context context;
    /**
     * When true and the list has feeds, one extra last row shows the footer. getItemViewType and
     * getItem both rely on that position.
     */
    private boolean showFooter = true;
    // Feeds reported as deleted, keyed by id + object id
    private Map<String, Feed> deletedFeeds = new HashMap();
    private FeedViewHolder.ItemClickListener listener;
    /**
     * Orders by feed timestamp, larger first. With timestamps 9 and 5, the 9 row sorts ahead
     * because compare returns -1 for it. Equal timestamps return 0, and Collections.sort is
     * stable, so those rows keep their previous order.
     */
    private Comparator<DecoratedFeed> comparator = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed decoratedFeed, DecoratedFeed decoratedFeed2) {
            long t1 = decoratedFeed.getFeed().getTimestamp();
            long t2 = decoratedFeed2.getFeed().getTimestamp();
            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The footer holder needs the position passed to its own bind. Rows of type -1 were built
        // on a bare View and are skipped.
        if (getItemViewType(position) == 7) {
            ((EmptyStateViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == -1) {
            return;
        } else {
            holder.bind(position);
        }
    }

    /**
     * Keeps the given list itself rather than a copy and sorts it in place. The caller's list is
     * therefore reordered, and later clear or removeEntity calls change it too.
     */
    public void setItems(List<DecoratedFeed> items) {
        this.items = items;
        sortAndNotify();
    }

    /**
     * Also empties the deleted-feed map, so isMarkedDeleted returns false for every feed until
     * markDeleted runs again.
     */
    public void clear() {
        this.items.clear();
        this.deletedFeeds.clear();
        super.notifyDataSetChanged();
    }

    public void sortAndNotify() {
        Collections.sort(this.items, this.comparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0, so no lone footer appears. Otherwise 3 feeds give 4 rows, with
        // the footer at position 3.
        int size = this.items.size();
        if (size == 0) {
            return 0;
        }
        return this.showFooter ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // the last position holds the footer
        if (this.showFooter && position == getItemCount() - 1) {
            return 7;
        }
        // Feed positions match list indexes because the footer comes after every feed. Each type
        // code below maps to a holder kind in onCreateViewHolder. Any code not listed gives -1, a
        // row that draws nothing.
        DecoratedFeed decoratedFeed = this.items.get(position);
        switch (decoratedFeed.getFeed().getFeedType()) {
            case 102:
            case 260:
            case 605:
                return 0;
            case 200:
            case 201:
            case 230:
            case 240:
                return 1;
            case 300:
                return 1;
            case 600:
            case 601:
            case 602:
            case 604:
            case 606:
                return 3;
            case 608:
            case 609:
            case 610:
                return 3;
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                return 4;
            case 1200:
                return 5;
            default:
                return -1;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedViewHolder holder;
        if (viewType == 7) {
            return createFooterViewHolder(parent);
        }
        // Every non-footer kind inflates the same common layout, and the holder class decides how
        // it is filled. Holders get the adapter's constructor context, not the parent's.
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.mx_bookmark_list_item_common, parent, false);
        switch (viewType) {
            case 0:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_COMMENT");
                holder = new TextMessageViewHolder(this.context, itemView, this);
                break;
            case 1:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_PAGE");
                holder = new FileViewHolder(this.context, itemView, this);
                break;
            case 3:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_TODO");
                holder = new TodoDetailsHolder(this.context, itemView, this);
                break;
            case 4:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SESSION");
                holder = new MeetViewHolder(this.context, itemView, this);
                break;
            case 5:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SIGNATURE");
                holder = new SignatureDetailsHolder(this.context, itemView, this);
                break;
            case -1:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_INVALID");
                // An empty View keeps invalid rows blank, which matches onBindViewHolder skipping
                // them.
                holder = new FeedViewHolder(this.context, new View(this.context), this);
                break;
            default:
                holder = new FeedViewHolder(this.context, itemView, this);
                break;
        }
        // The listener is copied into each holder when it is created. setListener must therefore
        // run before the list first lays out, because later changes do not reach existing holders.
        holder.setClickListener(this.listener);
        return holder;
    }

    /**
     * Compares by reference, so a DecoratedFeed that is equal but a different object, or null,
     * gives -1.
     */
    public int indexOf(DecoratedFeed item) {
        synchronized (this.items) {
            for (int index = 0; index < this.items.size(); index++) {
                if (item != null && item == this.items.get(index)) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * The key is id followed by object id as one string, with no separator, and a repeated key
     * keeps the newer Feed. Null lists and null entries are ignored, and nothing is redrawn.
     */
    public void markDeleted(List<Feed> entities) {
        if (entities != null) {
            for (Feed entity : entities) {
                if (entity != null) {
                    this.deletedFeeds.put(entity.getId() + entity.getObjectId(), entity);
                }
            }
        }
    }

    /**
     * First forgets any deleted mark for the feed. Then it removes the first row whose feed is the
     * same object or has an equal id, and stops at that match.
     */
    public void removeEntity(Feed feed) {
        if (feed != null) {
            if (this.deletedFeeds != null) {
                this.deletedFeeds.remove(feed.getId() + feed.getObjectId());
            }
        }
        if (this.items == null) {
            this.items = new ArrayList();
        }
        if (this.items != null && !this.items.isEmpty()) {
            if (feed != null) {
                Iterator<DecoratedFeed> it = this.items.iterator();
                while (it.hasNext()) {
                    DecoratedFeed data = it.next();
                    if (data.getFeed() == feed || data.getFeed().getId().equals(feed.getId())) {
                        it.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uses the same key as markDeleted. A null feed gives false.
     */
    public boolean isMarkedDeleted(Feed feed) {
        return feed != null ? this.deletedFeeds.containsKey(new StringBuilder().append(feed.getId()).append(feed.getObjectId()).toString()) : false;
    }

    /**
     * Returns null for the footer position, so callers must check the result before using it.
     */
    public DecoratedFeed getItem(int position) {
        if (this.showFooter && position == getItemCount() - 1) {
            return null;
        }
        return this.items.get(position);
    }

    public void setListener(FeedViewHolder.ItemClickListener listener) {
        this.listener = listener;
    }

    protected BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        // Protected so a subclass can supply a different footer holder. It inflates its own footer
        // layout, not the common row layout.
        return new EmptyStateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer, parent, false), null, 3);
    }
}
