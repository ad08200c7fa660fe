package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.base.BaseView;

/**
 * The fragment shows levels 0 (all activities), 10 (related) and 20 (nothing).
 */
public interface NotificationLevelView extends BaseView {

    /**
     * Show the notification level in UI.
     * @param level which level to show.
     * @param sync determine if should sync to server. This should be true when user change the notification level in UI and
     *             false when presenter try to refresh the notification levelUI.
     */
    void showNotificationLevel(int level, boolean sync);

}
