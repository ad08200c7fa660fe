package com.belrazo.binder.account;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.Log;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

/**
 * Sends account requests (login, email verification, registration, password rule) through the SDK
 * and turns each reply into a callback. Every request gets a fresh random UUID as its request id.
 * Results arrive asynchronously through SdkService.ResultCallback, never as return values.
 */
public class LoginService implements LoginApi {

    private static final String TAG = "LoginService";

    /**
     * Read from SdkProvider once, when the instance is created. Later changes in the provider are
     * not seen by this instance.
     */
    private SdkService sdk = SdkProvider.getSdk();

    /**
     * Login with email and password
     *
     * @param email    The email address for login.
     * @param password The password for login.
     * @param callback The callback to handle the result.
     */
    @Override
    public void loginWithEmail(String email, String password, final Callback<Void> callback) {
        // A null SDK throws here, before any request is built, so the callback is never invoked in
        // that case.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // All login variants use the same "LOGIN" request name. The "type" param ("email",
        // "user_id", "token" or "client") tells them apart on the server.
        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("type", "email");
        req.addParam("email", email);
        req.addParam("password", password);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                // The whole response is written to the debug log.
                Log.d(TAG, "loginWithEmail(), response={}", response);

                // Any status other than SUCCESS goes to onError with the server's code and
                // message. The callback may be null, and then the reply is only logged.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Request the verification of the email address.
     *
     * @param email    The email address.
     * @param callback The callback to handle the verification result.
     */
    @Override
    public void verifyEmail(String email, final Callback<Void> callback) {

        // The callback must be non-null: the reply handler below calls it without a check.
        Request req = new Request("VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", email);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "verifyEmail(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }

            }
        });
    }

    /**
     * Verify the email with composed verification code.
     *
     * @param verificationToken    The email address we want to verify.
     * @param verificationCode The verification code.
     * @param callback         The callback to handle the result.
     */
    @Override
    public void verifyEmailCode(String verificationToken, final String verificationCode, final Callback<Void> callback) {

        // The callback must be non-null: the reply handler calls it without a check.
        Request req = new Request("VERIFY_EMAIL_CODE");
        req.setRequestId(UUID.randomUUID().toString());
        // The verification token is sent under the "email" key, alongside the code.
        req.addParam("email", verificationToken);
        req.addParam("verification_code", verificationCode);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "verifyEmailCode(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }

            }
        });
    }

    /**
     * Try to login with user id and given token.
     *
     * @param userId   The user's id
     * @param token    The token
     * @param callback The callback to handle the result of the login
     */
    @Override
    public void loginWithUserId(String userId, String token, final Callback<Void> callback) {

        // Same null-SDK rule as loginWithEmail: throws before any request is sent.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Same "LOGIN" request, with type "user_id" and the user id plus token.
        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("type", "user_id");
        req.addParam("user_id", userId);
        req.addParam("token", token);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "loginWithUserId(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Try to login with the given access token.
     *
     * @param token    The access token
     * @param callback The callback to handle the result.
     */
    @Override
    public void loginWithAccessToken(String token, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // Only the token is sent. No user id or email goes with this login type.
        req.addParam("type", "token");
        req.addParam("token", token);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "loginWithAccessToken(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Get the user's password rule.
     *
     * @param callback The callback to handle the result.
     */
    @Override
    public void getPasswordRule(final Callback<ResponseData> callback) {

        // This request carries no parameters besides its id.
        Request req = new Request("GET_PASSWORD_RULE");
        req.setRequestId(UUID.randomUUID().toString());

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "getPasswordRule(), response={}", response);

                // On success the callback receives the "rule" object taken from the reply data,
                // not the whole data object.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData respData = response.getData();
                    ResponseData rule = respData != null ? respData.getObject("rule") : null;
                    if (callback != null) {
                        callback.onCompleted(rule);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Register a new account with given information.
     *
     * @param email    The email address
     * @param verifyCode      The verification code
     * @param firstName  The first name
     * @param lastName   The last name
     * @param passcode  The password for the account.
     * @param timezone   The time zone.
     * @param callback   The callback to handle the result.
     */
    @Override
    public void register(String email, String verifyCode, String firstName, String lastName, String passcode,
                         String timezone, final Callback<Void> callback) {

        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", email);
        // The verification code is optional. Both null and "" leave the parameter out, while the
        // other fields are added even when null or empty.
        if (!StringUtils.isEmpty(verifyCode)) {
            req.addParam("verification_code", verifyCode);
        }
        // First name, last name, passcode and timezone are always added, in this order after email
        // and code.
        req.addParam("first_name", firstName);
        req.addParam("last_name", lastName);
        req.addParam("passcode", passcode);
        req.addParam("timezone", timezone);

        // the verification code is masked so that it does not end up in the log
        Log.d(TAG, "register(), email={},verifyCode={}, fn={}, ln={}, tz={}", email,
                verifyCode == null ? null : "***", firstName, lastName, timezone);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "register(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Try to login with enterprise client id and secret.
     *
     * @param clientId    The enterprise client id
     * @param secret The secret
     * @param orgId  The organization id.
     * @param uniqueId The user's unique id.
     * @param callback       The callback to handle the result.
     */
    @Override
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, final Callback<Void> callback) {
        // This log entry has no arguments, so the client id, secret and unique id stay out of the
        // log.
        Log.d(TAG, "loginWithOrgId() called ");

        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Enterprise login is a "LOGIN" request with type "client".
        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("type", "client");
        req.addParam("client_id", clientId);
        req.addParam("secret", secret);
        req.addParam("unique_id", uniqueId);
        // org_id is optional and is sent only when non-empty. client_id, secret and unique_id are
        // always added.
        if (!StringUtils.isEmpty(orgId)) {
            req.addParam("org_id", orgId);
        }

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {

                Log.d(TAG, "loginWithOrgId(), response={}", response);

                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Check whether the SDK is ready or not.
     *
     * @return true if ready, otherwise false.
     */
    @Override
    public boolean isReady() {
        // With a null SDK this throws instead of returning false, so it cannot be used to probe
        // for a missing SDK.
        if (sdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }

        return sdk.isReady();
    }
}
