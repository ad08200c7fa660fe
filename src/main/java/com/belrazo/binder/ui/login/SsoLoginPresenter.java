package com.belrazo.binder.ui.login;

import com.belrazo.binder.base.Presenter;

/**
 * Single Sign On presenter; ssoLogin reports its outcome to the attached LoginView.
 */
public interface SsoLoginPresenter extends Presenter<LoginView, Void> {

    /**
     * Initiate the Single Sign On login process
     *
     * @param uid   the user id
     * @param token the login token
     */
    public int ssoLogin(String uid, String token);
}
