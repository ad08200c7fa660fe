/*
 * Posts a system notification for the missed-call broadcast, using the intent's content_text as
 * body under the app's notification title. buildNotification sets the shared look and a tap action
 * that opens IntegrationActivity; showNotification then adds text and time, picks default sound
 * and vibration from the ringer mode and the KEY_VIBRATE preference, and posts it.
 */
package com.belrazo.binder.n.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.util.KeyboardUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_MISS_CALL.equals(action)) {
            // The id is the current time in milliseconds cut to an int, so missed calls at
            // different moments normally get separate notifications instead of replacing one
            // another.
            showNotification(context, intent.getStringExtra("content_text"), null,
                    (int) System.currentTimeMillis());
        }
    }

    private static void showNotification(Context context, String text, Uri res, int notifyId) {
        NotificationCompat.Builder builder = buildNotification(context, 1000);
        builder.setContentTitle((CharSequence) context.getString(R.string.mx_notification_title));
        builder.setContentText((CharSequence) text);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(text);

        android.app.Notification n = builder.build();
        // KEY_VIBRATE counts as on when it was never stored.
        boolean vibrate_on = DraftStore.getBoolean("KEY_VIBRATE", true);
        // The flags are OR-ed in, so this check and the ringer check below can both add to the
        // same notification.
        if (KeyboardUtils.isVibrateMode(context) && vibrate_on) {
            if (res == null) {
                n.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            } else {
                // set ring if we have
                n.sound = res;
            }
        }
        // In normal ringer mode the default sound is added when no ring Uri is given, and default
        // vibration as well when the preference is on.
        if (KeyboardUtils.isNormalRingerMode(context)) {
            if (res == null) {
                n.defaults |= android.app.Notification.DEFAULT_SOUND;
            } else {
                // set ring if we have
                n.sound = res;
            }
            if (vibrate_on) {
                n.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            }
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                notifyId, n);
    }

    /**
     * With a fixed requestCode and FLAG_UPDATE_CURRENT, every notification built here shares one
     * PendingIntent, whose extras are updated in place rather than a new one being created.
     */
    private static NotificationCompat.Builder buildNotification(Context context, int requestCode) {
        // The channel id is the package name that BinderSdkManager returns, or its default.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                BinderSdkManager.getInstance().getPackageNameOrDefault());
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.mxColorPrimary));
        // Tapping both opens the content intent and dismisses the notification; the light then
        // blinks green, 1000 ms on and 1000 ms off.
        builder.setAutoCancel(true);
        builder.setLights(Color.GREEN, 1000, 1000);
        Intent intent = new Intent(context, IntegrationActivity.class);
        intent.putExtra("auto_launch", false);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        return builder;
    }
}
