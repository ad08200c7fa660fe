/*
 * Keeps the timeline list of the user's binders and meets in step with the view. initialize must
 * run before attachView: it creates the binder repository, whose added, removed and updated
 * callbacks patch the local items list, and attachView starts the subscription that fills that
 * list. Each change republishes a copy of items to the view. User actions (accept, decline,
 * delete, read, favorite, mute) go to the repository, and when one completes the view is reloaded
 * or the row is removed. The view may be null at any time, so every path checks it.
 */
package com.belrazo.binder.ui.timeline;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.core.subscription.SortedAppSubscriptions;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The timeline: the user's binders and meets from the core's timeline subscription
 * (RETRIEVE_TIMELINE_V1), kept up to date from its pushed changes (the list orders them); invitations are
 * accepted (ACCEPT_BOARD) or declined (DECLINE_BOARD) here, and rows are marked read, favorited,
 * muted or deleted.
 */
public class TimelinePresenter implements TimelineCallbacks, TimelineItemFormatter, MemberService.MemberListener {
    private static final String TAG = "TimelinePresenter";

    /**
     * May be null; then there is no subscriptions row and no change listener is added.
     */
    private final SortedAppSubscriptions subscriptions;
    private final SubscriptionTimelineItem subscriptionsItem;
    private MemberService binders;
    private final CategoryManager categories = new CategoryManager();
    private TimelineView view;
    /**
     * The local copy of the timeline. load replaces it and the repository callbacks patch it, and
     * the view only ever receives copies of it.
     */
    private final List<UserBoard> items = new ArrayList<>();
    /** The list runs its filter again, which adds the subscriptions row while there are subscriptions. */
    private final SortedAppSubscriptions.SubscriptionChangeListener subscriptionsChanged =
            new SortedAppSubscriptions.SubscriptionChangeListener() {
        @Override
        public void onChanged() {
            if (view != null) {
                view.reloadData();
            }
        }
    };

    public TimelinePresenter(SortedAppSubscriptions subscriptions) {
        this.subscriptions = subscriptions;
        // Made once, so onItemOpened can recognise the subscriptions row by identity.
        this.subscriptionsItem = subscriptions != null ? new SubscriptionTimelineItem(subscriptions) : null;
    }

    @Override
    public void initialize(Void data) {
        binders = new BinderRepositoryImpl();
        // The repository reports added, removed and updated binders back to this presenter.
        binders.setBinderListener(this);
        if (subscriptions != null) {
            subscriptions.addListener(subscriptionsChanged);
        }
    }

    @Override
    public void attachView(TimelineView view) {
        this.view = view;
        // Each attach reloads, so a view that is detached and attached again gets a fresh list.
        // load uses binders, so initialize must have run first.
        load();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
        if (binders != null) {
            // The listener is cleared before cleanup, so later repository changes are no longer
            // sent here.
            binders.setBinderListener(null);
            binders.cleanup();
        }
        categories.cleanup();
        if (subscriptions != null) {
            subscriptions.removeListener(subscriptionsChanged);
        }
    }

    private void load() {
        if (view != null) {
            view.showProgress();
        }
        // The result replaces items entirely; a null result publishes an empty list.
        binders.subscribeBinders(false, true, new Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> result) {
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                publish();
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error items stay as they were and the view only shows the message.
                Log.w(TAG, "load: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }

    private void publish() {
        if (view != null) {
            view.hideProgress();
            // A copy is sent, so later changes to items do not alter the list the view holds.
            view.setListItems(new ArrayList<>(items));
        }
    }

    /** The filter panel asks for the user's categories (RETRIEVE_LIST "categories"). */
    @Override
    public void reloadTimeline() {
        // Errors here are only logged, and the view's categories stay as they were.
        categories.subscribeCategories(new Callback<List<TeamCategory>>() {
            @Override
            public void onCompleted(List<TeamCategory> result) {
                if (view != null) {
                    view.showCategories(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "categories: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public boolean shouldShowSubscriptions() {
        // Both a subscriptions object and its enabled feature are needed.
        return subscriptions != null && subscriptions.isFeatureEnabled();
    }

    @Override
    public SubscriptionTimelineItem getSubscriptionsItem() {
        return subscriptionsItem;
    }

    /** True for a member of an org: its public conversations can be browsed (and followed) from the "+" menu. */
    @Override
    public boolean hasMoreItems() {
        // True exactly when the current session has a non-empty org id.
        return !TextUtils.isEmpty(AppSession.getInstance().getOrgId());
    }

    @Override
    public void acceptInvitation(UserBoard item) {
        // A plain accept always opens the binder once it is joined.
        acceptInvitationWithFlag(item, true);
    }

    /** Joins the invited binder; with open set, the binder opens once joined. */
    @Override
    public void acceptInvitationWithFlag(final UserBoard item, final boolean open) {
        binders.acceptBinder(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // open matters only on success; a failure shows the message either way.
                if (view != null && open) {
                    view.showBinder(item);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void rejectInvitation(UserBoard item) {
        rejectInvitationWithFlag(item, false);
    }

    /** Declines the invitation; the row goes when the core reports the binder gone. */
    @Override
    public void rejectInvitationWithFlag(final UserBoard item, boolean flag) {
        binders.declineBinder(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The row is removed from items and from the view as soon as the decline succeeds.
                removeLocally(item);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    /** Deletes the binder (DELETE_BOARD). */
    @Override
    public void removeItem(final UserBoard item) {
        binders.deleteBinder(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // As with a decline, a successful delete removes every row with the same board id.
                removeLocally(item);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void onItemOpened(UserBoard item) {
        // The subscriptions row is not a binder, so it opens the subscription list instead and is
        // never marked read.
        if (item == subscriptionsItem) {
            if (view != null) {
                view.openSubscriptionList();
            }
            return;
        }
        // A mark-read is sent only when there are unread feeds, and the binder opens at once
        // without waiting for it.
        if (item.getUnreadFeedCount() > 0) {
            markAsRead(item);
        }
        if (view != null) {
            view.showBinder(item);
        }
    }

    @Override
    public void onItemAction(UserBoard item) {
        // An action on a row does exactly what opening it does.
        onItemOpened(item);
    }

    @Override
    public void markAsRead(UserBoard item) {
        // On success the view reloads its data; items is not republished.
        binders.markBinderAsRead(item, refreshWhenDone());
    }

    @Override
    public void openSettings(UserBoard item) {
        if (view != null) {
            view.showSettings(item);
        }
    }

    @Override
    public void setFavorite(UserBoard item, boolean favorite) {
        binders.markBinderAsFavorite(item, favorite, refreshWhenDone());
    }

    @Override
    public void setMuted(UserBoard item, boolean muted) {
        binders.muteBinder(item, muted, refreshWhenDone());
    }

    /**
     * A new callback for each call: success asks the view to reload, and failure shows the
     * message.
     */
    private Callback<Void> refreshWhenDone() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.reloadData();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        };
    }

    private void removeLocally(UserBoard item) {
        List<UserBoard> gone = new ArrayList<>();
        // Loops over a copy because items changes inside the loop. Every entry with the same board
        // id is removed, so duplicates go together.
        for (UserBoard b : new ArrayList<>(items)) {
            if (TextUtils.equals(b.getBoardId(), item.getBoardId())) {
                items.remove(b);
                gone.add(b);
            }
        }
        // The view is told only when something was removed, and it receives the removed objects
        // rather than the new list.
        if (view != null && !gone.isEmpty()) {
            view.removeBinders(gone);
        }
    }

    @Override
    public void onBindersAdded(List<UserBoard> members) {
        // Appended without a duplicate check; publish then sends the whole list again.
        items.addAll(members);
        publish();
    }

    @Override
    public void onBindersRemoved(List<UserBoard> members) {
        for (UserBoard item : members) {
            removeLocally(item);
        }
    }

    @Override
    public void onBindersUpdated(List<UserBoard> members) {
        for (UserBoard member : members) {
            // Matches by board id and replaces each matching entry in place, keeping its position;
            // updates for binders not in items are ignored.
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).getBoardId(), member.getBoardId())) {
                    items.set(i, member);
                }
            }
        }
        publish();
    }

    @Override
    public String getDisplayName(UserBoard item) {
        return SessionUtils.getDisplayName(item);
    }

    /** A meet's time span; for a binder, the number of its members. */
    @Override
    public String getDescription(UserBoard item) {
        // formatDateRange with FORMAT_SHOW_TIME renders the scheduled start and end as one range
        // with times.
        if (item.isMeet()) {
            return DateUtils.formatDateRange(BinderSdkManager.getAppContext(), item.getScheduledStartTime(),
                    item.getScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME);
        }
        int members = item.getTotalMembers();
        // The count is passed twice, once to pick the plural form and once as the format argument:
        // 1 gives the singular text, and 5 gives the plural text filled with 5.
        return BinderSdkManager.getAppContext().getResources().getQuantityString(R.plurals.members, members, members);
    }

    /** A meet's time, or a binder's last activity. */
    @Override
    public long getSortTime(UserBoard item) {
        return item.isMeet() ? SessionUtils.getSortTimestamp(item) : item.getLastFeedTimestamp();
    }

    @Override
    public String getMeetLabel(UserBoard item) {
        // A meet with an empty or null topic falls back to the localized Meet string.
        return TextUtils.isEmpty(item.getMeetTopic())
                ? BinderSdkManager.getLocalizedString(R.string.Meet) : item.getMeetTopic();
    }
}
