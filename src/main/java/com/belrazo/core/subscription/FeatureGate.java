/*
 * Reports whether the session has a board owner delegate and logs each result; the session is held
 * by SubscriptionBase.
 */
package com.belrazo.core.subscription;

import com.belrazo.binder.account.Session;
import com.belrazo.util.Log;

public class FeatureGate extends SubscriptionBase {
    private static final String TAG = "a";

    FeatureGate(Session s) {
        super(s);
    }

    public boolean isEnabled() {
        final boolean result = session.hasBoardOwnerDelegate();
        Log.d(TAG, "isEnabled: " + result);
        return result;
    }
}
