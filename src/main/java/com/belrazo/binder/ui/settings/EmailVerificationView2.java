/*
 * Callbacks the verification presenter makes: resend outcome, closing the screen and showing an
 * address.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;

public interface EmailVerificationView2 extends BaseView {
    void showResendSuccess();

    void onResendError();

    void onClose();

    void showEmail(String email);
}
