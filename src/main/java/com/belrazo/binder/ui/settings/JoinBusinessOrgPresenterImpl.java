/*
 * Carries out the invitation choice through the AppSession singleton that initialize stores.
 * joinOrg and declineOrg log and drop an empty id. Otherwise they show progress, call the session,
 * and in the callback hide progress and then either close the view or show the error message.
 * joinOrg first checks that the current user's email is verified and, if it is not, asks the view
 * to open email verification instead. The presenter registers no session listener, so detachView
 * only drops the view.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.util.Log;

public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {
    private static final String TAG = "JoinBusinessOrgPresenterImpl";
    private Session interactor;
    /**
     * Cleared by detachView; each use checks for null because callbacks may arrive after
     * detaching.
     */
    private JoinBusinessOrgView view;

    @Override
    public void joinOrg(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }

        // Before initialize or after cleanup this silently does nothing.
        if (interactor != null) {
            // An unverified user gets no session call; the view is sent to email verification
            // instead.
            if (interactor.getCurrentUser().isEmailVerified()) {
                if (view != null) {
                    view.showProgress();
                }
                this.interactor.acceptOrgInvitation(orgId, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }

                    // Failure is shown; the screen stays open to accept again.
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "acceptOrgInvitation failed: " + i + " " + s);
                        if (view != null) {
                            view.hideProgress();
                            view.showError(s);
                        }
                    }
                });
            } else {
                if (view != null) {
                    view.openEmailVerification();
                }
            }
        }
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void declineOrg(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }

        // Unlike joinOrg, declining does not check email verification.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            this.interactor.declineOrgInvitation(orgId, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                // Errors are shown; the screen stays open to decline again.
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "declineOrgInvitation failed: " + i + " " + s);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(s);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Void aVoid) {
        this.interactor = AppSession.getInstance();
    }

    @Override
    public void attachView(JoinBusinessOrgView view) {
        // The view is stored before the check, so a null argument leaves view null and then
        // throws.
        this.view = view;
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }
}
