package com.belrazo.binder;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.n.contract.IntentProvider;
import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * The intent that opens this app's page in the app market, for a review.
 */
public class DefaultIntentProvider implements IntentProvider {
    @Override
    public Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BinderSdkManager.getAppPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
