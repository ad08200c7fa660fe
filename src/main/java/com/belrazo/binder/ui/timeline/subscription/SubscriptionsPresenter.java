/*
 * Keeps a subscriptions view in step with the sorted subscriptions while the view is shown. When
 * it becomes visible, the presenter pushes the current list and listens for changes. When hidden,
 * it stops listening. attach must run before setVisible, since both paths use the view.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.SortedAppSubscriptions;

public class SubscriptionsPresenter implements VisibilityListener {

    private SubscriptionsView view;

    private final SortedAppSubscriptions subscriptionManager;

    /**
     * Also guards change events that arrive after the view is hidden.
     */
    private boolean visible = false;

    private final SortedAppSubscriptions.SubscriptionChangeListener listener =
            new SortedAppSubscriptions.SubscriptionChangeListener() {
        @Override
        public void onChanged() {
            if (visible) {
                view.showSubscriptions(subscriptionManager.getSubscriptions());
            }
        }
    };

    public SubscriptionsPresenter(SortedAppSubscriptions subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    @Override
    public void setVisible(boolean isVisible) {
        visible = isVisible;
        if (isVisible) {
            view.showSubscriptions(subscriptionManager.getSubscriptions());
            subscriptionManager.addListener(listener);
        } else {
            subscriptionManager.removeListener(listener);
        }
    }

    /**
     * Links both ways: stores the view, then hands itself to it as its visibility listener.
     */
    public void attach(SubscriptionsView view) {
        this.view = view;
        view.attach(this);
    }
}
