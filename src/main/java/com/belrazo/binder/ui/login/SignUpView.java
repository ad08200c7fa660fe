/*
 * Sign-up screen callbacks: messages, error codes, password rules, email verification steps and
 * the final sign-up result.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.vo.LabelCountItem;

import java.util.List;

public interface SignUpView extends LoginView {
    void showMessage(String msg);

    void showErrorCode(int errCode);

    void onEmailCodeVerified();

    void showPasswordRules(List<LabelCountItem> rules);

    void showSignUpError(int errCode, String errMsg);

    void onVerificationEmailSent();

    void onSignUpSucceeded(boolean showMessage);
}
