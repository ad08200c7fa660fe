/*
 * Adds the sign-up steps to the login presenter: password rules, registration and email code
 * verification.
 */
package com.belrazo.binder.ui.login;

public interface SignUpPresenter extends SignupPresenter {
    void loadPasswordRules();

    void signUp(String email, String verifyCode, String firstName, String lastName, String password, String roomNameFormat);

    void verifyEmail(String email, boolean silent);

    void verifyEmailCode(String email, String code);
}
