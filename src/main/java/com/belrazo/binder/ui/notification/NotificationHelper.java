package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;

/**
 * A tapped notification reaches the home screen with its extras (through IntegrationActivity):
 * "binder_id" for a message about a binder, "auto_launch" for one that opens nothing of its own
 * (a missed call).
 */
public class NotificationHelper {

    public static boolean isFromNotification(Intent intent) {
        return intent != null && (intent.hasExtra("binder_id") || intent.hasExtra("auto_launch"));
    }

    /**
     * The user came in from the binder's notification: its other notifications are taken off the
     * status bar.
     */
    public static void handleNotificationIntent(Activity activity, Intent intent) {
        if (isFromNotification(intent) && intent.getStringExtra("binder_id") != null) {
            com.belrazo.sdk.notification.NotificationHelper.clearNotificationByBinderId(intent.getStringExtra("binder_id"));
        }
    }
}
