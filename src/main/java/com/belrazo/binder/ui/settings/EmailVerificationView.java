/*
 * Screen side of feedback sending; onError receives the session's error code and message as the
 * presenter got them.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;

/**
 * Receives the result of EmailVerificationPresenter.sendFeedback.
 */
public interface EmailVerificationView extends BaseView {
    public void onFeedbackSent();

    public void onError(int errorCode, String errorMsg);
}
