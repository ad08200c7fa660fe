/*
 * Passes every received push intent, together with its context, to PushMessageHandler.handlePush,
 * always with false as the third argument.
 */
package com.belrazo.binder;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.notification.BasePushIntentService;
import com.belrazo.binder.ui.notification.PushMessageHandler;

public class MXPushIntentService extends BasePushIntentService {

    @Override
    protected void onReceived(Context context, Intent intent) {
        PushMessageHandler.handlePush(context, intent, false);
    }
}
