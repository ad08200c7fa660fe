package com.belrazo.binder.ui.login.l;

import com.belrazo.binder.account.Callback;

/**
 * Sign-in with a third-party account (ThirdPartyLoginHandler hands over what the QQ and Weibo
 * sign-in gave): the server logs in the user the account is linked to.
 */
public interface AccountService {
    /** QQ: the QQ open id, its access token and the app id the token was issued for. */
    void loginWithQQ(String openId, String accessToken, String appId, Callback<Void> callback);

    /** Weibo: the Weibo user id and its access token. */
    void loginWithWeibo(String uid, String accessToken, Callback<Void> callback);
}
