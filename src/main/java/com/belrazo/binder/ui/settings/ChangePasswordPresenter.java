/*
 * Presenter for changing a password: loads the rule list and submits the old and new password.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface ChangePasswordPresenter extends Presenter<ChangePasswordView, Void> {
    public void loadPasswordRules();

    public void changePassword(String oldPwd, String newPwd);
}
