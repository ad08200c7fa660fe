/*
 * A single registry lazily builds one FeatureGate and one SortedAppSubscriptions bound to the app
 * session. It discards both when the SDK sync state reports NONE or ONLINE, so the next getter
 * call builds fresh ones. Every manager it builds shares one static IntegrationService.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.config.SdkService;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.IntegrationService;
import com.belrazo.binder.account.IntegrationServiceImpl;
import com.belrazo.util.Log;

public class SubscriptionRegistry {

    private static final String TAG = "SubscriptionRegistry";
    @NonNull
    private static final SubscriptionRegistry INSTANCE = new SubscriptionRegistry();
    @NonNull
    private static IntegrationService binderService = new IntegrationServiceImpl();
    @NonNull
    private final SdkService.SyncListener stateListener = new SdkService.SyncListener() {
        @Override
        public void onSync(SdkService.SyncState old, int progress) {
            // Only these two states clear the cached instances; other states keep them.
            if (old == SdkService.SyncState.NONE || old == SdkService.SyncState.ONLINE) {
                Log.d(TAG, "User state changed to {}, reset local instances...", old);

                // clean up instances since the user state changed
                SubscriptionRegistry.this.featureGate = null;
                SubscriptionRegistry.this.subscriptionManager = null;
            }
        }
    };
    @Nullable
    private FeatureGate featureGate = null;
    @Nullable
    private SortedAppSubscriptions subscriptionManager = null;

    private SubscriptionRegistry() {
        // Removing the listener before setting it keeps it from being registered twice.
        SdkProvider.getInstance().removeSyncListener(this.stateListener);
        SdkProvider.getInstance().setSyncListener(this.stateListener);
    }

    @NonNull
    public static SubscriptionRegistry getInstance() {
        return INSTANCE;
    }

    @NonNull
    public final SortedAppSubscriptions getSubscriptionManager() {
        // Built on the first call or after a sync reset; the new manager's constructor may start a
        // board load.
        if (subscriptionManager == null) {
            subscriptionManager = new SortedAppSubscriptions(AppSession.getInstance(), binderService);
        }
        return subscriptionManager;
    }

    @NonNull
    public final FeatureGate getFeatureGate() {
        if (featureGate == null) {
            featureGate = new FeatureGate(AppSession.getInstance());
        }
        return featureGate;
    }
}
