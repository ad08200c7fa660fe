package com.belrazo.binder.account;

import app.config.sdk.protocol.ResponseData;

/**
 * Signing in and signing up: each call answers through its callback, onCompleted(null) on success
 * or onError with the server's code and message.
 */
public interface LoginApi {
    void loginWithEmail(String email, String password, Callback<Void> callback);

    void verifyEmail(String email, Callback<Void> callback);

    void verifyEmailCode(String verificationToken, String verificationCode, Callback<Void> callback);

    void loginWithUserId(String userId, String token, Callback<Void> callback);

    void loginWithAccessToken(String token, Callback<Void> callback);

    void getPasswordRule(Callback<ResponseData> callback);

    void register(String email, String verifyCode, String firstName, String lastName, String passcode,
                   String timezone, Callback<Void> callback);

    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, Callback<Void> callback);

    boolean isReady();
}
