/*
 * Turns each third-party sign-in into a LOGIN request for the SDK and reports the reply to the
 * caller's Callback. Both public methods only fill in the params and hand the request to send.
 * send stamps the request with an id, sends it asynchronously through the SdkService taken when
 * the object is built, and maps the reply's status to onCompleted or onError.
 */
package com.belrazo.binder.ui.login.l;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.Log;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.UUID;

/**
 * Sends the third-party sign-ins as LOGIN requests, the "type" param naming the account kind,
 * the way LoginService sends the others.
 */
public class AccountServiceImpl implements AccountService {
    private static final String TAG = "AccountServiceImpl";

    private final SdkService sdk = SdkProvider.getSdk();

    @Override
    public void loginWithQQ(String openId, String accessToken, String appId, Callback<Void> callback) {
        Request req = new Request("LOGIN");
        req.addParam("type", "qq");
        req.addParam("open_id", openId);
        req.addParam("access_token", accessToken);
        req.addParam("app_id", appId);
        send(req, callback);
    }

    @Override
    public void loginWithWeibo(String uid, String accessToken, Callback<Void> callback) {
        Request req = new Request("LOGIN");
        req.addParam("type", "weibo");
        req.addParam("uid", uid);
        req.addParam("access_token", accessToken);
        send(req, callback);
    }

    private void send(Request req, final Callback<Void> callback) {
        // A fresh random UUID for every request, so two sign-ins sent close together carry
        // distinct ids.
        req.setRequestId(UUID.randomUUID().toString());
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                Log.d(TAG, "onReply(), response={}", response);
                // With no callback the reply is only logged.
                if (callback == null) {
                    return;
                }
                // Only SUCCESS counts as signed in; any other status passes the reply's error code
                // and message to onError unchanged.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
