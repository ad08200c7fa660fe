/*
 * The subscriptions screen as its presenter sees it: it takes lists and a visibility listener.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.Subscription;

import java.util.List;

public interface SubscriptionsView {

    void showSubscriptions(List<Subscription> subscriptions);

    void attach(VisibilityListener presenter);
}
