package com.belrazo.binder.account;

/**
 * The plan limits of the signed-in user and of a meet's owner, as the server gives them.
 */
public interface UserCapApi {
    void fetchUserCap(Callback<Void> callback);

    void fetchSessionOwnerCap2(String sessionKey, Callback<Void> callback);

    long getCap(int capType, String key, long defaultValue);
}
