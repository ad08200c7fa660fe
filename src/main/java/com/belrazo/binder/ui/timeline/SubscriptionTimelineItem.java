/*
 * Presents a whole SortedAppSubscriptions group as one UserBoard entry on the timeline. Values are
 * fixed or read from the group on each call: a localized "Subscriptions" name, status 0, never a
 * meet, and unread and subscribed flags taken from the group's hasUpdates().
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.core.subscription.SortedAppSubscriptions;
import com.belrazo.core.subscription.Subscription;

import java.util.List;

public class SubscriptionTimelineItem extends UserBoard {

    private final SortedAppSubscriptions subscriptionGroup;

    SubscriptionTimelineItem(SortedAppSubscriptions subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }


    // Comma-separated list built from every subscription in the group.
    String getInnerBoardId() {
        List<Subscription> subscriptions = subscriptionGroup.getSubscriptions();
        StringBuilder innerIds = new StringBuilder();
        // The separator goes before every name but the first: names a and b give "a, b", and an
        // empty group gives "".
        boolean first = true;
        for (Subscription subscription : subscriptions) {
            if (first) {
                first = false;
            } else {
                innerIds.append(", ");
            }
            innerIds.append(subscription.getName());
        }
        return innerIds.toString();
    }

    public long getLastUpdateTime() {
        List<Subscription> sortedSubscriptionList = subscriptionGroup.getSubscriptions();
        // Only the first subscription in the group's list is consulted, and an empty group reports
        // 0.
        if (sortedSubscriptionList.isEmpty()) {
            return 0;
        } else {
            return SortedAppSubscriptions.lastActivity(sortedSubscriptionList.get(0));
        }
    }

    @Override
    public String getBoardId() {
        // The id is this object's own toString() result, not any subscription's id.
        return toString();
    }

    @Override
    public String getName() {
        return BinderSdkManager.getLocalizedString(R.string.Subscriptions);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getUnreadFeedCount() {
        // Any pending updates count as one unread item, so the count is only ever 0 or 1.
        if (subscriptionGroup.hasUpdates()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isMeet() {
        return false;
    }

    /**
     * Reads the same hasUpdates() flag as getUnreadFeedCount, so this is true exactly when that
     * count is 1.
     */
    boolean isSubscribed() {
        return subscriptionGroup.hasUpdates();
    }
}
