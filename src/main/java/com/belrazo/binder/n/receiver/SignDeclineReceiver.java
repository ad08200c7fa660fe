/*
 * Opens SignFragment for both the complete-sign and decline-sign broadcasts, telling them apart
 * only through the key_sign_or_decline flag.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.files.sign.SignFragment;

public class SignDeclineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_COMPLETE_SIGN.equals(action)) {
            // Completing passes false and declining passes true; nothing from the incoming
            // intent's extras is forwarded.
            Bundle data = new Bundle();
            data.putBoolean("key_sign_or_decline", false);
            ActivityLauncher.launch(context, SignFragment.class, data);
        } else if (IntentActions.ACTION_DECLINE_SIGN.equals(action)) {
            Bundle data = new Bundle();
            data.putBoolean("key_sign_or_decline", true);
            ActivityLauncher.launch(context, SignFragment.class, data);
        }
    }
}
