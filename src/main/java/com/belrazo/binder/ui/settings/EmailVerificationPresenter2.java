/*
 * Drives the email verification screen: resending the confirmation email, optionally with progress
 * feedback, and changing the address.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface EmailVerificationPresenter2 extends Presenter<EmailVerificationView2, Void> {
    public void resendVerification(boolean bShowProgress);

    public void changeEmail(String email);
}
