package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.Presenter;

/**
 * Bound to one UserBoard through setBinder, then given a view through attachView. The binder must
 * be set first.
 */
public interface NotificationLevelPresenter extends Presenter<NotificationLevelView, UserBoard> {

    /**
     * When notification level changed, can sync the new notification level to server with this method.
     * @param level The updated notification level.
     */
    void updateNotificationLevel(int level);

}
