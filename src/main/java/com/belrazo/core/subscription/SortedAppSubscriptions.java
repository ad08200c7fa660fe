/*
 * Backs the group binder manager with a TreeSet ordered by most recent activity first, and
 * registers itself as its own SubscriptionListener. Each add, update or remove event is reduced to
 * a bare onChanged call to its change listeners, with no payload.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;

import com.belrazo.binder.account.IntegrationService;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class SortedAppSubscriptions extends GroupBinderSubscriptions implements
        GroupBinderSubscriptions.SubscriptionListener {

    private final static String TAG = "SortedAppSubscriptions";
    /**
     * Returns 0 only for equal subscriptions, so the TreeSet treats only those as duplicates.
     * Newer activity sorts first: recency 200 against 100 gives -1, so the 200 entry comes first.
     * Ties fall back to hashCode, larger first, then to identity hash.
     */
    private static final Comparator<Subscription> RECENCY_ORDER = new Comparator<Subscription>() {
        @Override
        public int compare(Subscription lhs, Subscription rhs) {
            if (lhs.equals(rhs)) {
                return 0;
            }
            // get the recency of an subscription
            long lhsRecency = lastActivity(lhs);
            long rhsRecency = lastActivity(rhs);
            if (lhsRecency != rhsRecency) {
                return lhsRecency > rhsRecency ? -1 : 1;
            }
            // distinct subscriptions with equal recency are ordered by hash so both stay in the set
            int lhsHash = lhs.hashCode();
            int rhsHash = rhs.hashCode();
            if (lhsHash == rhsHash) {
                lhsHash = System.identityHashCode(lhs);
                rhsHash = System.identityHashCode(rhs);
            }
            return lhsHash >= rhsHash ? -1 : 1;
        }
    };

    private final CopyOnWriteArrayList<SubscriptionChangeListener> listeners = new CopyOnWriteArrayList<>();

    SortedAppSubscriptions(@NonNull Session ac, @NonNull IntegrationService service) {
        this(ac, service, RECENCY_ORDER);
    }

    private SortedAppSubscriptions(@NonNull Session ac, @NonNull IntegrationService service,
                                   final Comparator<Subscription> comparator) {
        super(ac, service, new TreeSet<>(comparator));
        this.addListener(this);
    }

    public static long lastActivity(@NonNull Subscription subscription) {
        // Uses the last feed's time, or the board's own updated time when it has no last feed.
        final Feed feed = subscription.getBinder().getLastFeed();
        return feed == null ? subscription.getUpdatedTime() : feed.getUpdatedTime();
    }

    @Override
    public void onSubscriptionAppUpdated(List<Subscription> subscription) {
        Log.d(TAG, "onSubscriptionAppUpdated");
        for (SubscriptionChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    @Override
    public void onSubscriptionAppAdded(List<Subscription> subscription) {
        Log.d(TAG, "onSubscriptionAppAdded");
        for (SubscriptionChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    @Override
    public void onSubscriptionAppRemoved(List<Subscription> subscription) {
        Log.d(TAG, "onSubscriptionAppRemoved");
        for (SubscriptionChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void removeListener(SubscriptionChangeListener listener) {
        listeners.remove(listener);
    }

    public void addListener(SubscriptionChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * This is not an override, because the superclass check is private. The constructor and
     * getSubscriptions still use the session's SIP flag, and this method returns true only when at
     * least one muted entry is held.
     */
    public boolean isFeatureEnabled() {
        return !getSubscriptions().isEmpty();
    }

    public interface SubscriptionChangeListener {

        void onChanged();
    }
}
