/*
 * Reacts to the quit-meet broadcast by opening AnonymousMeetFragment with the intent's extras, but
 * only while the core SDK is inactive. When the intent carries an org id, the launch waits for an
 * asynchronous partner lookup and is skipped only when that org reports a partner.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.org.OrgCapabilities;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.meet.anonymous.AnonymousMeetFragment;

public class MeetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_QUIT_MEET.equals(action)) {
            if (!BinderSdkManager.isCoreSdkActive()) {
                String orgId = intent.getStringExtra("key_org_id");
                if (!TextUtils.isEmpty(orgId)) {
                    // The callback runs after onReceive has returned, using the captured context
                    // and intent.
                    OrgCapabilities.fetchHasPartner(orgId, new Callback<Boolean>() {

                        @Override
                        public void onCompleted(Boolean hasPartner) {
                            if (!hasPartner) {
                                ActivityLauncher.launch(context, AnonymousMeetFragment.class,
                                        intent.getExtras());
                            }
                        }

                        // A failed lookup falls back to launching, as if the org had no partner.
                        @Override
                        public void onError(int errorCode, String msg) {
                            ActivityLauncher.launch(context, AnonymousMeetFragment.class,
                                    intent.getExtras());
                        }
                    });
                } else {
                    // A null or empty org id skips the lookup and launches at once.
                    ActivityLauncher.launch(context, AnonymousMeetFragment.class, intent.getExtras());
                }
            }
        }
    }
}
