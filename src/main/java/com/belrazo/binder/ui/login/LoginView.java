/*
 * Screen callbacks the login presenters drive after a login attempt.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.base.BaseView;

public interface LoginView extends BaseView {
    void navigateToHome();

    void showError6(int errCode);

    void showVerificationRequired();
}
