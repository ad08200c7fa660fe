package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface EmailVerificationPresenter extends Presenter<EmailVerificationView, Void> {
    /**
     * EmailVerificationPresenterImpl passes both values straight to AppSession.sendFeedback.
     */
    void sendFeedback(String subject, String feedback);
}
