/*
 * Connects a subscription settings view to a sorted subscription source. The constructor registers
 * this object as the view's presenter. setVisible pushes the current list to the view when it is
 * shown. Subscribe and unsubscribe requests go to the source with one shared callback, which
 * refreshes the view only while it is visible.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.GroupBinderSubscriptions;
import com.belrazo.core.subscription.SortedAppSubscriptions;
import com.belrazo.core.subscription.Subscription;

class TimelineVisibilityController implements SubscriptionSettingPresenter {

    /**
     * Starts false, so a subscribe or unsubscribe that completes before setVisible(true) does not
     * refresh the view.
     */
    private boolean visible = false;

    private final SortedAppSubscriptions dataSource;
    private final SubscriptionSettingView view;
    private final GroupBinderSubscriptions.ActionCallback completionListener = new GroupBinderSubscriptions.ActionCallback() {
        @Override
        public void onSuccess() {
            if (visible) {
                view.refresh();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    TimelineVisibilityController(SortedAppSubscriptions dataSource, SubscriptionSettingView view) {
        this.dataSource = dataSource;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;

        if (visible) {
            view.showSubscriptions(dataSource.getSubscriptions());
        }
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        dataSource.subscribe(subscription, completionListener);
    }

    @Override
    public void onUnsubscribe(Subscription subscription) {
        dataSource.unsubscribe(subscription, completionListener);
    }
}
