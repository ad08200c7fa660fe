package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * The app's notifications on the status bar: each one about a binder carries its id in the
 * "binder_id" extra.
 */
public class NotificationHelper {

    /**
     * Removes the shown notifications of that binder (once it is read or replied to).
     */
    public static void clearNotificationByBinderId(String binderId) {
        NotificationManager manager = (NotificationManager) BinderSdkManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (binderId != null && binderId.equals(shown.getNotification().extras.getString("binder_id"))) {
                manager.cancel(shown.getTag(), shown.getId());
            }
        }
    }
}
