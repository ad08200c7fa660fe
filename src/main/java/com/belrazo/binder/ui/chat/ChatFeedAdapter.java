package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Define custom adapter for Feed because we want to add the offline latest feeds to 'offline' group
 */
public class ChatFeedAdapter extends ChatAdapter {
    private static final String TAG = ChatFeedAdapter.class.getSimpleName();

    public static Feed offlineMarker = new Feed();
    // all feeds are here
    private List<Feed> feeds;

    // the timestamp of the last msg to be read
    private long historyStartTime = 0;

    private FlagBits filter;
    private boolean isInitialLoad = false;
    private boolean offlineMarkerPending = false;
    private boolean offlineMarkerAdded = false;

    /**
     * Whether the items had offline feeds at the last update; if so, they are re-sorted.
     */
    boolean hasOfflineAtLastUpdate = false;

    public ChatFeedAdapter(Context context, ChatDelegate delegate, boolean multipleselect) {
        super(context, delegate, multipleselect);
        this.feeds = new ArrayList<>();
    }

    private DecoratedFeed toItem(Feed f) {
        return (f == offlineMarker) ? DecoratedFeed.create(f, 1<<4) : DecoratedFeed.wrap(f);
    }

    private boolean beyondPermissionNotified = false;

    private void rebuildFeeds() {
        super.clearItems();
        super.notifyItemsChanged();

        feeds.size();
        long historyWindow = UsageLimits.getHistoryWindowMillis();

        for (Feed f : feeds) {
            if (shouldHideFeed(f)) {
                continue;
            }
            if (isHistoryFeedBefore(f, historyWindow)) {
                long historyMax = UsageLimits.getBoardHistoryMax();
                if (!beyondPermissionNotified) {
                    if(this.chatController != null && this.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        this.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(historyMax / 24 / 3600);
                    }
                    if (MeetState.getEventListener() != null) {
                        MeetState.getEventListener().onDurationChanged(historyMax);
                    }
                    beyondPermissionNotified = true;
                }
                continue;
            }
            f.getType();
            super.addItemEntry(toItem(f));
        }

        super.notifyItemsChanged();
    }

    public void updateFeeds(List<Feed> orders) {
        if (orders == null) {
            return;
        }

        isInitialLoad = false;
        if (historyStartTime > 0) {
            insertOfflineMarker(orders);
        }
        addFeeds(orders);
    }

    /**
     * Position of the feed with the given id, counted from the end of the feed list.
     */
    public int getPositionById(String id) {
        if (feeds != null) {
            for (int position = 0; position < feeds.size(); position++) {
                Feed feed = feeds.get(position);
                if (feed == null) {
                    continue;
                }
                if ((feed != null) && (TextUtils.equals(feed.getId(), id))) {
                    return feeds.size() - position;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void sortAndRefresh() {
        Log.i(TAG, "updateShowingObject start");

        // Check if offline feeds exist
        boolean hasOffline = false;
        if (items != null) {
            for (final DecoratedFeed d : items) {
                if (d.getFeed() != offlineMarker && !d.getFeed().isHidden()) {
                    hasOffline = true;
                    Log.i(TAG, "Offline feeds: {}", d.getFeed());
                    break;
                }
            }
        }

        Log.i(TAG, "updateShowingObject hasOffline = {} mHasOfflineAtLastUpdate = {}", hasOffline, hasOfflineAtLastUpdate);
        if (hasOffline || hasOfflineAtLastUpdate) {
            Log.i(TAG, "Chat feeds has offline feed, sort them.");
            Collections.sort(items, timeComparator);
        }

        hasOfflineAtLastUpdate = hasOffline;
        super.sortAndRefresh();
    }

    public int indexOfOfflineMarker() {
        for (int i = 0; i < getCount(); ++i) {
            DecoratedFeed d = getItem(i);
            if (d.getFeed() == offlineMarker) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get marker's position from reverse order
     */
    public int offlineMarkerReversePosition() {
        int index = feeds.indexOf(offlineMarker);
        if (index < 0) {
            return index;
        }

        return feeds.size() - feeds.indexOf(offlineMarker) - 1;
    }

    void removeHiddenFeeds() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (shouldHideFeed(items.get(i).getFeed())) {
                items.remove(i);
            }
        }
        sortAndRefresh();
    }

    private final Comparator<DecoratedFeed> timeComparator = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed o1, DecoratedFeed o2) {
            long t1 = o1.getFeed().getTimestamp();
            if (o1.getFeed() == offlineMarker) {
                t1 = historyStartTime;
            }
            long t2 = o2.getFeed().getTimestamp();
            if (o2.getFeed() == offlineMarker) {
                t2 = historyStartTime;
            }
            return (t1 < t2 ? -1 : (t1 > t2 ? 1 : 0));
        }
    };

    public void clearFeeds() {
        if (feeds != null) {
            feeds.clear();
        }
        super.clearItems();
        super.notifyItemsChanged();
    }

    private void insertOfflineMarker(List<Feed> newFeeds) {
        if (offlineMarkerAdded) {
            return;
        }
        long markerTest = historyStartTime;
        if (markerTest == 0) {
            return;
        }

        // Feeds older than the history permission window never count as offline
        long permissionTest = UsageLimits.getHistoryWindowMillis();
        if (permissionTest > markerTest) {
            markerTest = permissionTest;
        }

        // Walk back from the newest feed to the first one that is missing, older than the marker or my own
        int markerAt;
        for (markerAt = newFeeds.size() - 1; markerAt >= 0; --markerAt) {
            Feed f = newFeeds.get(markerAt);
            if (f == null || f.getTimestamp() < markerTest || f.getOwner().isMyself()) {
                break;
            }
        }
        if (isInitialLoad) {
            if (markerAt == -1) {
                // the whole page is offline, the marker goes behind an older page
                offlineMarkerPending = true;
            } else if (markerAt == newFeeds.size() - 1) {
                if (offlineMarkerPending) {
                    if (!offlineMarkerAdded) {
                        newFeeds.add(markerAt + 1, offlineMarker);
                        offlineMarkerPending = false;
                        offlineMarkerAdded = true;
                    }
                }
            } else if (markerAt >= 0 && markerAt < newFeeds.size() - 1){
                if (!offlineMarkerAdded) {
                    newFeeds.add(markerAt + 1, offlineMarker);
                    offlineMarkerPending = false;
                    offlineMarkerAdded = true;
                }
            }
        } else if (markerAt >= -1 && markerAt < (newFeeds.size() - 1)) {
            if (!offlineMarkerAdded) {
                newFeeds.add(markerAt + 1, offlineMarker);
                offlineMarkerAdded = true;
            }
        }
    }

    /**
     * Replaces all feeds with the given list and rebuilds the items.
     */
    public void setFeeds(List<Feed> originalList, final long newTimestamp) {
        if (originalList == null) {
            return;
        }
        clearFeeds();

        feeds = originalList;
        this.historyStartTime = newTimestamp;
        isInitialLoad = true;

        if (historyStartTime > 0) {
            insertOfflineMarker(originalList);
        }
        rebuildFeeds();
    }

    public void removeFeed(Feed feed) {
        if (feed == null) {
            return;
        }

        feeds.remove(feed);
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            if (df != null && df.getFeed().equals(feed)) {
                super.removeItemEntry(df);
                break;
            }
        }
        super.notifyItemsChanged();
    }

    /**
     * prepend means add at the top position
     */
    public void prependFeeds(List<Feed> orders) {
        feeds.size();
        long historyWindow = UsageLimits.getHistoryWindowMillis();

        isInitialLoad = true;

        if (historyStartTime > 0) {
            insertOfflineMarker(orders);
        }

        int pos = 0;
        int feedPos = 0;
        for (Feed f : orders) {
            feeds.add(feedPos++, f);

            if (shouldHideFeed(f)) {
                continue;
            }
            if (isHistoryFeedBefore(f, historyWindow)) {
                long historyMax = UsageLimits.getBoardHistoryMax();
                if (!beyondPermissionNotified) {
                    if(this.chatController != null && this.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        this.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(historyMax / 24 / 3600);
                    }
                    if (MeetState.getEventListener() != null) {
                        MeetState.getEventListener().onDurationChanged(historyMax);
                    }
                    beyondPermissionNotified = true;
                }
                continue;
            }

            f.getType();

            super.insertItemEntry(toItem(f), pos);
            pos++;
        }
        super.notifyItemsChanged();
    }

    public void addFeeds(List<Feed> orders) {
        if (orders == null) {
            return;
        }

        for (Feed f : orders) {
            if (shouldHideFeed(f)) {
                continue;
            }
            if (containsFeed(f)) {
                continue;
            }
            addItem(toItem(f));
        }
    }

    public int findItemPosition(String id) {
        for (int i = 0; i < getCount(); i++) {
            BaseEntity entity = getItem(i).getFeed();
            if (entity != null && TextUtils.equals(entity.getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsFeed(Feed feed) {
        if (feeds != null) {
            return feeds.contains(feed);
        }
        return false;
    }

    private boolean isBeforeTime(Feed f, long limit) {
        return (f != null && f != offlineMarker && f.getTimestamp() > 0 && f.getTimestamp() < limit);
    }

    private boolean isHistoryFeedBefore(Feed feed, long limit) {
        return isBeforeTime(feed, limit);
    }

    public void addItem(DecoratedFeed item) {
        if (item != null) {
            feeds.add(item.getFeed());
        }

        super.addItemEntry(item);
        super.notifyItemsChanged();
    }

    public void setFilter(FlagBits filter) {
        this.filter = filter;
    }

    private boolean shouldHideFeed(Feed feed) {
        if (feed == null) {
            return true;
        }

        if (feed == ChatFeedAdapter.offlineMarker) {
            return false;
        }

        final int type = feed.getType();

        if (feedOptions.isCompact()) {
            if (type == 1100 || type == 1110) {
                return true;
            }
            switch (type) {
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                    return true;
            }
        }

        // Feed types governed by the chat config and the meet feed settings
        if (type == 100
                || type == 804
                || (type >= 800 && type <= 806)) {
            boolean canShow = true;
            if (this.chatController != null) {
                ChatConfig chatConfig = this.chatController.getChatConfig();
                if (chatConfig != null) {
                    canShow = chatConfig.isChatCreationFeedEnabled();
                }
            }
            if (!canShow && type == 100){
                return true;
            }

            if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_meet_recording_feed)
                    && type == 804) {
                return true;
            }

            if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_other_meet_feeds)
                    && type >= 800 && type <= 806
                    && !DecoratedFeed.hasActiveMeetingMember(feed)) {
                return true;
            }
        }

        return false;
    }
}
