/*
 * Keeps a collection of Subscription wrappers in step with the boards an IntegrationService
 * reports, and passes changes on to registered SubscriptionListeners. Construction clears the
 * supplied collection and, when the session's SIP flag is set, registers for updates and starts a
 * board load. The load callback replaces the collection and marks it loaded. Later add and remove
 * events edit the collection in place, while update events only notify. A state counter stops a
 * second load from starting while one is pending or done.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.IntegrationService;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.BinderBoard;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupBinderSubscriptions extends SubscriptionBase {

    private static final String TAG = "GroupBinderSubscriptions";

    /**
     * Supplied by the caller and held as given; a subclass passes a sorted set, so iteration here
     * follows that set's order.
     */
    private final Collection<Subscription> subscriptions;
    // 0: idle, 1: loading, 2: loaded
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * Copy-on-write, so a listener can be added while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<SubscriptionListener> appListeners = new CopyOnWriteArrayList<>();

    private final IntegrationService binderService;

    private final Session.Listener acListener = new Session.Listener() {
        @Override
        public void onEmailVerified() {
        }

        @Override
        public void onLocalUserUpdated() {
        }

        // reset sets state to 0, so the following subscribeAll registers and reloads again; this
        // path does not check the feature flag.
        @Override
        public void onOrgUpToDate() {
            Log.d(TAG, "onUserOrgUpdated, reset...");
            reset();
            subscribeAll();
        }

        @Override
        public void onMeetRoomUpdated(Board board) {
        }

        @Override
        public void onOrgChanged() {
        }

        @Override
        public void onTagUpdated(KeyValueEntity tag) {
        }

        @Override
        public void onUpgradeCompleted() {
        }

        @Override
        public void onUpgrading() {
        }
    };

    private final IntegrationService.IntegrationListener binderListener = new IntegrationService.IntegrationListener() {
        @Override
        public void onBoardsUpdated(List<BinderBoard> apps) {
            Log.d(TAG, "onGroupBindersUpdated, " + apps);
            List<Subscription> updated = toSubscriptions(apps);
            for (SubscriptionListener listener : appListeners) {
                listener.onSubscriptionAppUpdated(updated);
            }
        }

        @Override
        public void onBoardsAdded(List<BinderBoard> binders) {
            Log.d(TAG, "onGroupBindersCreated, " + binders);
            List<Subscription> added = toSubscriptions(binders);
            // With a set-backed collection, an entry the comparator finds equal to one already
            // held is not added twice.
            subscriptions.addAll(added);

            for (SubscriptionListener listener : appListeners) {
                listener.onSubscriptionAppAdded(added);
            }
        }

        @Override
        public void onBoardsRemoved(List<BinderBoard> binders) {
            Log.d(TAG, "onGroupBindersDeleted, " + binders);
            List<Subscription> removed = toSubscriptions(binders);
            // The removed wrappers are new objects, so matching uses Subscription.equals (same
            // board or same board id). The iterator's own remove keeps the loop valid.
            Iterator<Subscription> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                Subscription a = iterator.next();
                for (Subscription toBeRemoved : removed) {
                    if (a.equals(toBeRemoved)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            for (SubscriptionListener listener : appListeners) {
                listener.onSubscriptionAppRemoved(removed);
            }
        }

        @Override
        public void onBoardUpdated(BinderBoard binder) {
            Log.d(TAG, "onLastFeedUpdated, " + binder);
        }
    };

    private final Callback<List<BinderBoard>> retrieveCallback = new Callback<List<BinderBoard>>() {
        @Override
        public void onCompleted(List<BinderBoard> binders) {
            Log.d(TAG, "retrieve GroupBinders, " + binders);
            // The loaded list replaces whatever was held, and listeners receive the whole list as
            // an add event.
            subscriptions.clear();
            List<Subscription> added = toSubscriptions(binders);
            subscriptions.addAll(added);
            state.set(2);
            for (SubscriptionListener listener : appListeners) {
                listener.onSubscriptionAppAdded(added);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // Going back to idle lets a later subscribeAll try again.
            state.set(0);
            Log.w(TAG, "Failed to retrieve GroupBinders, code={}, message={}",
                    errorCode, message);
        }
    };

    GroupBinderSubscriptions(Session s, IntegrationService service, Collection<Subscription> subscriptions) {
        super(s);
        this.binderService = service;
        this.subscriptions = subscriptions;
        this.subscriptions.clear(); // re-init Subscription list.

        // This calls the private check below; a subclass method with the same name does not
        // replace it.
        if (isFeatureEnabled()) {
            this.subscribeAll();
        }
    }

    private boolean isFeatureEnabled() {
        final boolean result = session.isSipEnabled();
        Log.d(TAG, "isEnabled: " + result);
        return result;
    }

    private void subscribeAll() {
        // Only an idle manager starts work, so calls made while loading or loaded do nothing.
        if (this.state.get() == 0) {
            this.binderService.subscribeUpdates(this.session.getOrgId(), this.binderListener);
            binderService.loadBoards(retrieveCallback);
            // compareAndSet keeps a state already written by a callback that ran inside
            // loadBoards, such as 2 after an immediate completion.
            this.state.compareAndSet(0, 1);
        }
    }

    private void reset() {
        // Back to idle so the next subscribeAll goes ahead; every SubscriptionListener is dropped
        // and the service is told to clean up.
        state.set(0);
        appListeners.clear();
        binderService.cleanup();
    }

    public void subscribe(@NonNull Subscription subscription,
                          @Nullable ActionCallback callback) {
        binderService.removeIntegration(subscription.getBinder(), wrapCallback(callback));
    }

    public void unsubscribe(@NonNull Subscription subscription,
                            @Nullable ActionCallback callback) {
        binderService.addIntegration(subscription.getBinder(), wrapCallback(callback));
    }

    public List<Subscription> getSubscriptions() {
        // When the feature is off, the result is an empty list; otherwise only entries whose
        // isMuted() is true are copied, in collection order.
        final List<Subscription> result = new ArrayList<>(this.isFeatureEnabled() ? this.subscriptions.size() : 0);
        if (this.isFeatureEnabled()) {
            for (Subscription subscription : this.subscriptions) {
                if (subscription.isMuted()) {
                    result.add(subscription);
                }
            }
        }
        return result;
    }

    public boolean hasUpdates() {
        // With the feature off, there are no updates; otherwise the scan stops at the first entry
        // whose last feed is newer than its last-read tag.
        if (!this.isFeatureEnabled()) {
            return false;
        }
        for (Subscription subscription : this.subscriptions) {
            if (subscription.hasNewUpdate()) {
                return true;
            }
        }
        return false;
    }

    void addListener(SubscriptionListener listener) {
        appListeners.add(listener);
    }

    private static Callback<Void> wrapCallback(@Nullable final ActionCallback callback) {
        // A null callback maps to a null Callback; otherwise success and error are forwarded, and
        // the error code and message are dropped.
        return callback == null ? null : new Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure();
            }
        };
    }

    private List<Subscription> toSubscriptions(List<BinderBoard> binder) {
        // Each board gets a new wrapper with its own last-read tracker bound to the session.
        List<Subscription> result = new ArrayList<>(binder.size());
        for (BinderBoard b : binder) {
            result.add(new Subscription(b, this.session));
        }
        return result;
    }

    public interface ActionCallback {

        void onSuccess();

        void onFailure();
    }

    interface SubscriptionListener {

        void onSubscriptionAppUpdated(List<Subscription> subscriptions);

        void onSubscriptionAppAdded(List<Subscription> subscriptions);

        void onSubscriptionAppRemoved(List<Subscription> subscriptions);
    }
}
