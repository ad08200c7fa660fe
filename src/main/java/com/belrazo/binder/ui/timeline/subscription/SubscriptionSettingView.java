/*
 * The settings screen as its presenter sees it: it takes subscriptions, redraws, and accepts a
 * presenter.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.Subscription;

import java.util.List;

public interface SubscriptionSettingView {
    void showSubscriptions(List<Subscription> subscriptions);

    void refresh();

    void setPresenter(SubscriptionSettingPresenter presenter);
}
