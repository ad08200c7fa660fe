package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push messages the push service delivers to the app, one at a time, off the main
 * thread.
 */
public abstract class BasePushIntentService extends IntentService {

    public BasePushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onReceived(this, intent);
        }
    }

    protected abstract void onReceived(Context context, Intent intent);
}
