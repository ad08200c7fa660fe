/*
 * Sends feedback through the AppSession singleton and relays the callback's outcome to whichever
 * view is attached when it arrives. initialize and cleanup do nothing, so the attached view is the
 * only state.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;

public class EmailVerificationPresenterImpl implements EmailVerificationPresenter {
    private EmailVerificationView view;

    @Override
    public void initialize(Void arg) {
    }

    @Override
    public void detachView() {
        // Clearing the view makes the callback drop any late result instead of calling into a
        // screen that has gone.
        view = null;
    }

    @Override
    public void attachView(EmailVerificationView view) {
        this.view = view;
    }

    @Override
    public void cleanup() {
    }

    /**
     * Success calls onFeedbackSent and failure calls onError, both only while a view is
     * attached.
     */
    @Override
    public void sendFeedback(String subject, String body) {
        AppSession.getInstance().sendFeedback(subject, body, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onFeedbackSent();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.onError(errorCode, errorMsg);
                }
            }
        });
    }
}
