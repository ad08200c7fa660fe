package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the action belrazo.intent.action.START_NOTIFICATION once the user is signed in, so
 * the process stays up while the core's long connection delivers notifications; it is stopped on
 * sign-out.
 */
public class MXRemoteNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
