/*
 * Receives visibility changes and subscribe or unsubscribe requests from the subscription settings
 * screen.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.Subscription;

public interface SubscriptionSettingPresenter {
    void setVisible(boolean isVisible);

    void onSubscribe(Subscription subscription);

    void onUnsubscribe(Subscription subscription);
}
