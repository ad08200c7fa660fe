package com.belrazo.binder.ui.login;

import com.belrazo.binder.base.Presenter;

/**
 * Registration presenter; it drives a LoginView and takes no initialize parameter.
 */
public interface SignupPresenter extends Presenter<LoginView, Void> {

    void sendVerificationCode(String email, String msg);

    void submitSignUp(String email, String code, boolean reset);

    void submitProfile(String firstName, String lastName, String password);
}
