/*
 * Holds the session shared by subclasses and reads the current user's id and name from it.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;

import com.belrazo.binder.account.Session;

public class SubscriptionBase {

    final Session session;

    SubscriptionBase(@NonNull Session ac) {
        this.session = ac;
    }

    public final String getUserId() {
        return this.session.getCurrentUser().getUserId();
    }

    @NonNull
    public final String getUserName() {
        return this.session.getUserName();
    }
}
