/*
 * Logs in with a user id and token through LoginService and reports progress, success or failure
 * to an attached LoginView. initialize must run before attachView, which throws if the service is
 * missing. If the service is already ready, attachView goes straight to home. detachView clears
 * the view, so later callbacks update nothing.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginApi;
import com.belrazo.binder.account.LoginService;
import com.belrazo.util.Log;

public class SsoLoginPresenterImpl implements SsoLoginPresenter {
    private final static String TAG = "SsoLoginPresenterImpl";
    private LoginApi interactor;
    private LoginView view;

    public SsoLoginPresenterImpl() {
    }

    @Override
    public int ssoLogin(String uid, String token) {
        Log.d(TAG, "sso login, uid={}", uid);
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            // Both callbacks hide progress before navigating home or reporting the error code
            // through showError6.
            interactor.loginWithUserId(uid,  token, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "loginWithUserId() success");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToHome();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "loginWithUserId() error");
                    if (view != null) {
                        view.hideProgress();
                        view.showError6(errorCode);
                    }

                }
            });
        }
        // Always returns 0; the outcome arrives only through the view callbacks.
        return 0;
    }

    @Override
    public void initialize(Void param) {
        interactor = new LoginService();
    }

    @Override
    public void attachView(LoginView view) {
        // The view is stored before the checks run, so it stays assigned even when a check throws.
        this.view = view;

        if (interactor == null) {
            throw new IllegalStateException("mInteractor cannot be null");
        }
        if (view == null) {
            throw new IllegalStateException("mView cannot be null");
        }

        if (interactor.isReady()) {
            this.view.navigateToHome();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
    }
}
