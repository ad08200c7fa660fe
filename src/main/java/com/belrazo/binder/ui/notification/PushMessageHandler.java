/*
 * Turns one push Intent into one system notification, keyed by the binder ID so a newer message
 * for the same binder replaces the older one in place. The tap and reply intents carry the binder
 * ID forward, and the tap intent also carries the feed sequence. The silent flag only decides
 * whether default sound, vibration and lights are used.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.IntegrationActivity;

/**
 * Shows a push message about a binder ("binder_id", "feed_sequence", "title", "message") as a
 * notification: a tap opens it through IntegrationActivity, and its reply field answers in the
 * binder's chat through DirectReplyActivity. A message without text shows nothing.
 */
public class PushMessageHandler {

    public static void handlePush(Context context, Intent intent, boolean silent) {
        String binderId = intent.getStringExtra("binder_id");
        String message = intent.getStringExtra("message");
        // Null and empty text both return before anything is built.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The notification ID and both PendingIntent request codes come from the binder ID's
        // hashCode; messages with no binder ID all use 0 and so share one notification.
        int id = binderId == null ? 0 : binderId.hashCode();
        Intent open = new Intent(context, IntegrationActivity.class);
        open.putExtra("binder_id", binderId);
        open.putExtra("feed_sequence", intent.getStringExtra("feed_sequence"));
        // The binder ID goes into the notification's own extras as well as into the intents.
        Bundle extras = new Bundle();
        extras.putString("binder_id", binderId);
        // FLAG_UPDATE_CURRENT swaps in the new extras when a pending intent with the same request
        // code and intent already exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                BinderSdkManager.getInstance().getPackageNameOrDefault())
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(message)
                .setAutoCancel(true)
                .addExtras(extras)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Reply is offered only when there is a binder to answer in. Its pending intent shares the
        // request code with the tap intent but targets another activity, so the two stay distinct,
        // and it is mutable so the system can add the typed text under "key_text_reply".
        if (binderId != null) {
            Intent reply = new Intent(context, DirectReplyActivity.class).putExtra("binder_id", binderId);
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.mx_notification_small_icon,
                    context.getString(R.string.Reply), PendingIntent.getActivity(context, id, reply,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                    .addRemoteInput(new RemoteInput.Builder("key_text_reply").build()).build());
        }
        // A silent push still shows and updates the notification, only without the default alerts.
        if (!silent) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
