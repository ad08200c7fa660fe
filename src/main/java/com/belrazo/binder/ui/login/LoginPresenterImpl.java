/*
 * Presents the login screen by forwarding email, QQ and Weibo sign-in requests to back-end
 * services and turning each callback into view updates. initialize must run first: it creates the
 * email login API and the account service, and a login call only reaches a service while that
 * service field is non-null. Each request shows progress, then on completion hides it and either
 * navigates home or reports the error code. Every callback checks the view for null, so results
 * that arrive after cleanup are dropped.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginApi;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.ui.login.l.AccountService;
import com.belrazo.binder.ui.login.l.AccountServiceImpl;
import com.belrazo.util.Log;

public class LoginPresenterImpl extends BasePresenter<LoginView, Void> implements SignupPresenter {
    private final static String TAG = "LoginPresenterImpl";
    /**
     * Handles email login; built by createLoginRepository in initialize and cleared by cleanup.
     */
    private LoginApi loginRepository;
    /**
     * Handles the QQ and Weibo logins; created in initialize and cleared by cleanup.
     */
    private AccountService accountService;

    @Override
    public void cleanup() {
        // Base cleanup runs first, then both services are dropped, so later login calls never
        // reach a service until initialize runs again.
        super.cleanup();
        loginRepository = null;
        accountService = null;
    }

    /**
     * Package-private factory called by initialize; overriding it changes which LoginApi the email
     * login uses.
     */
    LoginApi createLoginRepository() {
        return new LoginService();
    }

    @Override
    public void loginWithEmail(String email, String password, boolean showProgress) {
        // Progress is shown only when showProgress is true, but both callbacks call hideProgress
        // either way.
        if (view != null && showProgress) {
            view.showProgress();
        }
        if (loginRepository != null) {
            loginRepository.loginWithEmail(email, password, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToHome();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, message);
                    // Code 3000 is routed to showVerificationRequired; every other code goes to
                    // showError6 with the raw code.
                    if (errCode == 3000) {
                        if (view != null) {
                            view.hideProgress();
                            view.showVerificationRequired();
                        }
                    } else {
                        if (view != null) {
                            view.hideProgress();
                            view.showError6(errCode);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loginWithQQ(String openId, String accessToken, String appId) {
        if (view != null) {
            view.showProgress();
        }
        if (accountService != null) {
            // Same flow as email login but without the 3000 case, so any error code reaches
            // showError6.
            accountService.loginWithQQ(openId, accessToken, appId, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToHome();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showError6(errCode);
                    }
                }
            });
        }
    }

    @Override
    public void loginWithWeibo(String uid, String accessToken) {
        if (view != null) {
            view.showProgress();
        }
        if (accountService != null) {
            accountService.loginWithWeibo(uid, accessToken, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToHome();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showError6(errCode);
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Void params) {
        // Both fields must be set before any login call, otherwise that call shows progress but
        // never reaches a service.
        loginRepository = createLoginRepository();
        accountService = new AccountServiceImpl();
    }

    @Override
    public void attachView(LoginView view) {
        super.attachView(view);
        // Also assigns the view field directly after the base attach, so the callbacks above use
        // the newly attached view.
        this.view = view;
    }

}
