/*
 * Keeps a board's push-notification level in step between the settings screen and the server.
 * initialize stores the board and creates the member service, attachView shows the board's current
 * level, and updateNotificationLevel sends a chosen level through that service; cleanup releases
 * the service, after which updates are ignored.
 */
package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

public class NotificationLevelPresenterImpl implements NotificationLevelPresenter {
    private final static String TAG = "NotificationLevelPresenterImpl";
    private NotificationLevelView view;
    private UserBoard binder;
    private MemberService notificationManager;

    @Override
    public void updateNotificationLevel(int level) {
        Log.i(TAG, "updateNotificationLevel: level={}", level);
        if (notificationManager != null) {
            // On success nothing is done because the view already shows the new level; only
            // failures need handling.
            notificationManager.setNotificationLevel(binder, level, new Callback<Void>() {
                @Override
                public void onCompleted(Void value) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "updateNotificationLevel: errorCode={}, errorMessage={}", errorCode, errorMessage);
                    if (view != null) {
                        // Puts the view back to the level the board reports, with sync false so
                        // the revert is not sent again.
                        view.showNotificationLevel(binder.getPushNotificationLevel(), false);
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (notificationManager != null) {
            notificationManager.cleanup();
            notificationManager = null;
        }
    }

    @Override
    public void initialize(UserBoard binder) {
        this.binder = binder;
        // Must run before updateNotificationLevel, which does nothing while this field is null.
        notificationManager = new BinderRepositoryImpl();
    }

    @Override
    public void attachView(NotificationLevelView view) {
        this.view = view;
        // sync is false because this only reflects the stored level; true would send it straight
        // back to the server.
        view.showNotificationLevel(binder.getPushNotificationLevel(), false);
    }

    @Override
    public void detachView() {
        view = null;
    }
}
