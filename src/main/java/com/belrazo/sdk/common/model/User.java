package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A user as the SDK hands it to the host app.
 */
public interface User extends Parcelable {
    /**
     * The local path of the user's picture, once downloaded.
     */
    void fetchAvatar(ApiCallback<String> callback);

    String getEmail();

    String getUniqueId();

    String getOrgId();

    /** The signed-in user. */
    boolean isMyself();
}
