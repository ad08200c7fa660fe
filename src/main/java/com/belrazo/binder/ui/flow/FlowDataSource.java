/*
 * Adapts a list of feeds to a RecyclerView, putting the header card from setView at position 0
 * when one is set. headerCount turns list positions into indexes in feeds and back, so every
 * method that reaches feeds by position subtracts it. Feeds are matched by feed id, so a newly
 * wrapped Feed finds the stored entry. getFeedType maps raw feed types to row view types, each
 * FlowItemViewHolder is created with its type and with this adapter as its listener, and taps come
 * back as feed actions for the callback.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a flow item's details screen: the header card (BaseFlowView) at position 0, then
 * the item's activity feeds, oldest first. Taps on a row's voice message or attachment go to the
 * callback as feed actions.
 */
public class FlowDataSource extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FlowItemViewHolder.ItemActionListener {

    /**
     * AUDIO comes from a row's play tap, ATTACHMENT from a tap on its attachment name.
     */
    public enum FeedAction {
        AUDIO, ATTACHMENT
    }

    public interface Callback {
        void onFeedAction(FeedAction action, DecoratedFeed feed, View view, Object data);
    }

    /**
     * Zero never collides with the row kinds 102 to 107 from getFeedType.
     */
    private static final int TYPE_HEADER = 0;

    private final Callback callback;
    /**
     * Null means no header; list positions then equal indexes in feeds.
     */
    private BaseFlowView view;
    private final List<DecoratedFeed> feeds = new ArrayList<>();

    public FlowDataSource(Callback callback) {
        this.callback = callback;
    }

    public void setView(BaseFlowView view) {
        this.view = view;
    }

    /**
     * The row kind of a feed: 102 a text comment, 103 a voice comment, 104 a to-do attachment
     * change, 105 a meet, signature or transaction event, 107 any other activity (as text).
     */
    public static int getFeedType(Feed feed) {
        int type = feed.getFeedType();
        // Example: 605 with a comment that has media gives 103, without media 102; 803 falls to
        // the default and gives 105; 900 gives 107.
        switch (type) {
            case 102:
            case 260:
            case 605:
                CommentEntry comment = FeedMessages.getComment(feed);
                return comment != null && comment.hasMedia() ? 103 : 102;
            case 606:
                return 104;
            case 610:
            case 623:
            case 1200:
                return 105;
            default:
                return type >= 800 && type <= 806 ? 105 : 107;
        }
    }

    /**
     * Replaces the feeds; null leaves none (the meet details screen clears them so).
     */
    public void setFeeds(List<DecoratedFeed> list) {
        // No notify call here; the caller refreshes the list afterwards.
        feeds.clear();
        if (list != null) {
            feeds.addAll(list);
        }
    }

    public void addFeeds(List<Feed> list) {
        // The list must not be null, as it is iterated directly.
        for (Feed feed : list) {
            // Checked against feeds as it grows, so an id already stored or repeated in the same
            // batch is added once; unsupported types are skipped.
            if (indexOf(DecoratedFeed.wrap(feed)) < 0 && FeedMessages.isSupportedFeedType(feed)) {
                feeds.add(DecoratedFeed.wrap(feed));
            }
        }
        notifyDataSetChanged();
    }

    public void updateFeed(Feed feed) {
        // Example with a header: a feed at index 2 is at position 3, so index 3 minus 1 is
        // replaced and position 3 is notified; an unknown id changes nothing.
        int position = indexOf(DecoratedFeed.wrap(feed));
        if (position >= 0) {
            feeds.set(position - headerCount(), DecoratedFeed.wrap(feed));
            notifyItemChanged(position);
        }
    }

    public void removeFeed(Feed feed) {
        int position = indexOf(DecoratedFeed.wrap(feed));
        if (position >= 0) {
            // Removed by index, while the notice uses the list position.
            feeds.remove(position - headerCount());
            notifyItemRemoved(position);
        }
    }

    /**
     * The adapter's own copy of the feed, or null.
     */
    public DecoratedFeed findFeed(DecoratedFeed feed) {
        int position = indexOf(feed);
        // Returns the stored instance, not the argument.
        return position < 0 ? null : getItem(position);
    }

    /**
     * The list position of the feed (matched by id), or -1.
     */
    public int indexOf(DecoratedFeed feed) {
        if (feed == null || feed.getFeed() == null) {
            return -1;
        }
        for (int i = 0; i < feeds.size(); i++) {
            Feed f = feeds.get(i).getFeed();
            if (f != null && TextUtils.equals(f.getId(), feed.getFeed().getId())) {
                // The first id match wins; the header offset makes the result a list position.
                return i + headerCount();
            }
        }
        return -1;
    }

    /**
     * The feed at a list position; null for the header card.
     */
    public DecoratedFeed getItem(int position) {
        int index = position - headerCount();
        // With a header, position 0 gives index -1 and so null; out-of-range positions also give
        // null.
        return index < 0 || index >= feeds.size() ? null : feeds.get(index);
    }

    public DecoratedFeed getFeedAt(int position) {
        return getItem(position);
    }

    private int headerCount() {
        return view == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // Position is below getItemCount here, so getItem finds a feed.
        return getFeedType(getItem(position).getFeed());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header is one view owned by the card; it is removed from any earlier parent
            // first, as Android throws when a view that already has a parent is added again.
            View header = view.itemView;
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_flow_item, parent, false);
        return new FlowItemViewHolder(row, this, this, viewType, 0, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Feed rows bind themselves from the position; the header goes to the card's bindItem.
        if (holder instanceof FlowItemViewHolder) {
            ((FlowItemViewHolder) holder).bind(position);
        } else if (view != null) {
            view.bindItem(position);
        }
    }

    @Override
    public void onPlayClick(View v, DecoratedFeed decoratedFeed) {
        // A tap without a feed is dropped; no extra data is sent.
        if (callback != null && decoratedFeed != null) {
            callback.onFeedAction(FeedAction.AUDIO, decoratedFeed, v, null);
        }
    }

    @Override
    public void onAttachmentNameClick(View v, DecoratedFeed decoratedFeed) {
        if (callback != null && decoratedFeed != null) {
            callback.onFeedAction(FeedAction.ATTACHMENT, decoratedFeed, v, null);
        }
    }
}
