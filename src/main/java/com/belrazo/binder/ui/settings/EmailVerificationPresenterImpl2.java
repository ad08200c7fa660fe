/*
 * Connects the verification screen to the AppSession singleton that initialize stores. attachView
 * registers for session events and pushes the current email, and detachView clears the view and
 * unregisters. resendVerification asks the session to resend when the user has an address, and
 * changeEmail updates the address and shows it on success. A verified-email event closes the view,
 * and the other session events are ignored. attachView, detachView and resendVerification all need
 * the session, so initialize must come first.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Board;
import org.apache.commons.lang3.StringUtils;

public class EmailVerificationPresenterImpl2 implements EmailVerificationPresenter2, Session.Listener {
    /**
     * Null before initialize and after cleanup; after cleanup, changeEmail does nothing and
     * resendVerification throws.
     */
    private Session interactor;
    private EmailVerificationView2 view;

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void resendVerification(final boolean showProgress) {
        // Both checks throw, so resending needs an attached view and an initialized session.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // A null or empty address ends the call with no feedback, whatever showProgress says.
        if (StringUtils.isEmpty(interactor.getCurrentUser().getEmail())) {
            return;
        }

        if (view != null && showProgress) {
            view.showProgress();
        }
        interactor.resendEmailConfirmation(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // The view is checked again because detachView may have cleared it before the
                // response arrives; with showProgress false nothing is reported.
                if (view != null && showProgress) {
                    view.hideProgress();
                    view.showResendSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null && showProgress) {
                    view.hideProgress();
                    view.onResendError();
                }
            }
        });
    }

    @Override
    public void changeEmail(final String email) {
        // Empty input is ignored, and without a session the call also does nothing.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        if (interactor != null) {
            interactor.updateUserEmail(email, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // Shows the address that was sent, not a fresh read from the session.
                    if (view != null) {
                        view.showEmail(email);
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
        // Uses the session, so detaching has to happen before cleanup clears it.
        interactor.removeListener(this);
    }

    @Override
    public void initialize(Void aVoid) {
        this.interactor = AppSession.getInstance();
    }

    @Override
    public void attachView(EmailVerificationView2 view) {
        // The view is stored before the null check, so a null argument leaves view null and then
        // throws.
        this.view = view;
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Once registered, an onEmailVerified event closes this view.
        interactor.addListener(this);
        if (this.view != null) {
            this.view.showEmail(interactor.getCurrentUser().getEmail());
        }
    }

    /* Session.Listener implementation */
    @Override
    public void onEmailVerified() {
        // A verified email closes the screen through the view's onClose.
        if (view != null) {
            view.onClose();
        }
    }

    @Override
    public void onOrgUpToDate() {

    }

    @Override
    public void onUpgrading() {

    }

    @Override
    public void onUpgradeCompleted() {

    }

    @Override
    public void onOrgChanged() {

    }

    @Override
    public void onTagUpdated(KeyValueEntity kvEntity) {

    }

    @Override
    public void onMeetRoomUpdated(Board meetRoom) {

    }

    @Override
    public void onLocalUserUpdated() {

    }


}
