/*
 * Declares a LoginView presenter for Weibo, email-and-password, and QQ logins.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.base.Presenter;

public interface SignupPresenter extends Presenter<LoginView, Void> {

    void loginWithWeibo(String uid, String accessToken);

    void loginWithEmail(String email, String password, boolean showProgress);

    void loginWithQQ(String openId, String accessToken, String appId);
}
