/*
 * Wraps a BinderBoard to expose its id, name, cover and status flags. It decides whether the board
 * has unseen activity by comparing its last feed time with a last-read time stored as a session
 * tag. Cover loading maps the board's property callbacks onto a simpler listener, and equality is
 * by board reference or board id.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderBoard;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;

public class Subscription {

    private final BinderBoard binder;
    private final LastReadTracker appSubscriptions;

    private static final String TAG = "Subscription";
    private String cachedId = null;

    Subscription(@NonNull BinderBoard binder, @NonNull Session ac) {
        this.binder = binder;
        this.appSubscriptions = new LastReadTracker(ac, binder.getBoardId());
    }

    public void downloadCover(@Nullable final CoverDownloadListener listener) {
        Log.d(TAG, "downloadCover({})...", this.getId());
        // A null listener passes null to loadCover. Otherwise a string change signals success, an
        // int change carries the error code, and a long change reports progress.
        final BaseEntity.PropertyListener cl = listener == null ? null : new BaseEntity.PropertyListener() {
            @Override
            public void onStringChanged(String key, String path) {
                Log.d(TAG, "downloadCover({}) complete, path={}, getCover()={}",
                        Subscription.this.getId(), path, getCover());
                listener.onSuccess();
            }

            @Override
            public void onIntChanged(String key, int errorCode, String message) {
                Log.d(TAG, "downloadCover({}) failed", Subscription.this.getId());
                listener.onFailed(errorCode);
            }

            @Override
            public void onLongChanged(String key, long currentSize, long totalSize) {
                listener.onProgress(currentSize, totalSize);
            }
        };

        this.binder.loadCover(cl);
    }

    BinderBoard getBinder() {
        return this.binder;
    }

    @NonNull
    public String getId() {
        // The board id is read once and cached, so later calls return the same string.
        if (cachedId == null) {
            cachedId = this.binder.getBoardId();
        }
        return cachedId;
    }

    public BinderInfo getAppInfo() {
        final Feed feed = this.binder.getLastFeed();
        // Null when the board has no last feed.
        return feed == null ? null : new BinderInfo(feed);
    }

    @Nullable
    public String getName() {
        return this.binder.getName();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Subscription) {
            Subscription that = (Subscription) o;
            // If identity not met, we test on id equality.
            return this.binder == that.binder || this.getId().equals(that.getId());
        }
        return false;
    }

    public long getUpdatedTime() {
        return this.binder.getUpdatedTime();
    }

    public boolean isLocked() {
        return this.binder.hasCover();
    }

    public boolean hasNewUpdate() {
        Feed feed = this.binder.getLastFeed();
        // No last feed means nothing new. With no read tag the last-read time is 0, so any feed
        // time above 0 counts as new: 1500 > 0.
        if (feed == null) {
            return false;
        }

        return feed.getUpdatedTime() > this.appSubscriptions.getLastReadTime();
    }

    @Override
    public int hashCode() {
        return this.binder.hashCode();
    }

    public boolean isPinned() {
        return this.binder.isSubscribable();
    }

    public boolean isMuted() {
        return this.binder.hasSubscribed();
    }

    @Override
    public String toString() {
        return Subscription.class.getSimpleName() + "{id=" + getId() + "}";
    }

    @Nullable
    public String getCover() {
        return this.binder.getCoverPath();
    }

    public static interface CoverDownloadListener {

        void onSuccess();

        void onFailed(int errorCode);

        void onProgress(long currentSize, long totalSize);
    }

    /**
     * Reads a per-board last-read time from the session's tags, keyed by a name fixed at
     * construction.
     */
    private static class LastReadTracker {

        @NonNull
        private final String tagName;
        @NonNull
        private final Session session;

        LastReadTracker(@NonNull Session ac, @NonNull String ens) {
            this.session = ac;
            this.tagName = tagFor(ens);
        }

        private KeyValueEntity findReadTag() {
            // The tags are scanned on every call, and the first matching key wins.
            for (KeyValueEntity kv : session.getTags()) {
                if (this.tagName.equals(kv.getKey())) {
                    return kv;
                }
            }
            return null;
        }

        long getLastReadTime() {

            final KeyValueEntity entity = this.findReadTag();
            if (entity != null) {
                try {
                    // The tag value is parsed as a long, so "1500" gives 1500; a null or
                    // non-numeric value is caught, logged and treated as 0.
                    return Long.valueOf(entity.getValue());
                } catch (Exception e) {
                    Log.w(TAG, "Illegal last read time: " + entity.getKey());
                    e.printStackTrace();
                }
            }
            return 0L;
        }

        private static String tagFor(@NonNull String ens) {
            // Board id "b1" maps to the tag key "subscription_b1".
            return "subscription_" + ens;
        }
    }
}
