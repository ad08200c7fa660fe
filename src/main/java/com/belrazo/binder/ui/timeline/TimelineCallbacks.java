/*
 * Presenter bound to TimelineView that the timeline adapter calls to decide whether the
 * subscriptions row is shown, to get that row's object, and to accept or reject invitations.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.Presenter;

public interface TimelineCallbacks extends Presenter<TimelineView, Void> {
    void reloadTimeline();

    boolean shouldShowSubscriptions();

    void acceptInvitation(UserBoard item);

    void acceptInvitationWithFlag(UserBoard item, boolean flag);

    void rejectInvitation(UserBoard item);

    void rejectInvitationWithFlag(UserBoard item, boolean flag);

    void removeItem(UserBoard item);

    boolean hasMoreItems();

    void onItemOpened(UserBoard item);

    void onItemAction(UserBoard item);

    /**
     * The adapter reads this once in its constructor and recognises the row by this exact object.
     */
    SubscriptionTimelineItem getSubscriptionsItem();

    void markAsRead(UserBoard item);

    void openSettings(UserBoard item);

    void setFavorite(UserBoard item, boolean favorite);

    void setMuted(UserBoard item, boolean muted);
}
