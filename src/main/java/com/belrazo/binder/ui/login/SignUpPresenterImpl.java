/*
 * Drives the sign-up screen: it loads password rules, sends and checks email verification codes,
 * registers the account and also offers email, QQ and Weibo logins. initialize creates the
 * LoginApi used for rules, email login, verification and registration, and the AccountService used
 * for QQ and Weibo; each request is sent only while its service is non-null. attachView must
 * receive a SignUpView, and each callback checks the view for null, so replies after cleanup are
 * dropped. Progress is shown for the logins and sign-up and hidden in both of their callbacks.
 */
package com.belrazo.binder.ui.login;

import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginApi;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.login.l.AccountService;
import com.belrazo.binder.ui.login.l.AccountServiceImpl;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.vo.LabelCountItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SignUpPresenterImpl implements SignUpPresenter {
    private final static String TAG = "SignUpPresenterImpl";
    /**
     * Held as SignUpView so sign-up callbacks reach the wider interface; set by attachView,
     * cleared by cleanup.
     */
    private SignUpView view;
    /**
     * Serves password rules, email login, verification mails, code checks and registration.
     */
    private LoginApi repository;
    private AccountService accountRepository;

    @Override
    public void loadPasswordRules() {
        if (repository != null) {
            // The response is read key by key; a rule enters the list only if its key is present
            // and its count is above zero, in the order character, lowercase, uppercase, digit,
            // special.
            repository.getPasswordRule(new Callback<ResponseData>() {
                @Override
                public void onCompleted(ResponseData rules) {
                    if (rules != null) {
                        List<LabelCountItem> rulesList = new ArrayList<>();
                        if (rules.hasKey("character")) {
                            LabelCountItem character = new LabelCountItem("character", rules.getInt("character"));
                            if (character.getCount() > 0) {
                                rulesList.add(character);
                            }
                        }
                        if (rules.hasKey("lowercase")) {
                            LabelCountItem lowercase = new LabelCountItem("lowercase", rules.getInt("lowercase"));
                            if (lowercase.getCount() > 0) {
                                rulesList.add(lowercase);
                            }
                        }
                        if (rules.hasKey("uppercase")) {
                            LabelCountItem lowercase = new LabelCountItem("uppercase", rules.getInt("uppercase"));
                            if (lowercase.getCount() > 0) {
                                rulesList.add(lowercase);
                            }
                        }
                        if (rules.hasKey("digit")) {
                            LabelCountItem digit = new LabelCountItem("digit", rules.getInt("digit"));
                            if (digit.getCount() > 0) {
                                rulesList.add(digit);
                            }
                        }
                        // Special needs both its count and a non-empty special_characters string,
                        // which becomes the item's description that PasswordRuleAdapter turns into
                        // its character class.
                        if (rules.hasKey("special") && rules.hasKey("special_characters")
                                && !InputUtils.isEmpty(rules.getString("special_characters"))) {
                            LabelCountItem special = new LabelCountItem("special", rules.getInt("special"), rules.getString("special_characters"));
                            if (special.getCount() > 0) {
                                rulesList.add(special);
                            }
                        }
                        // The list may be empty, for example when the response holds only
                        // character set to 0; the view still receives it.
                        if (view != null) {
                            view.showPasswordRules(rulesList);
                        }
                    }

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void loginWithQQ(String openId, String accessToken, String appId) {
        if (view != null) {
            view.showProgress();
        }
        if (accountRepository != null) {
            // QQ login hides progress, then navigates home on success or passes the error code to
            // showError6.
            accountRepository.loginWithQQ(openId, accessToken, appId, new Callback<Void>() {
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
    public void cleanup() {
        // Dropping the view makes pending callbacks no-ops; dropping both services means later
        // requests never reach a service until initialize runs again.
        view = null;
        if (repository != null) {
            repository = null;
        }
        if (accountRepository != null) {
            accountRepository = null;
        }
    }

    @Override
    public void verifyEmailCode(String email, String code) {
        if (repository != null) {
            // Success and failure go to dedicated view methods; no progress indicator is shown for
            // this check.
            repository.verifyEmailCode(email, code, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.onEmailCodeVerified();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.showErrorCode(errCode);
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
        if (accountRepository != null) {
            accountRepository.loginWithWeibo(uid, accessToken, new Callback<Void>() {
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

    /**
     * Package-private factory called by initialize; overriding it swaps the LoginApi.
     */
    LoginApi createRepository() {
        return new LoginService();
    }

    @Override
    public void loginWithEmail(String email, String password, boolean showProgress) {
        Log.d(TAG, "login()");
        if (view != null) {
            view.showProgress();
        }
        if (repository != null) {
            // Every error, whatever its code, goes to showError6.
            repository.loginWithEmail(email, password, new Callback<Void>() {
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
                    Log.i(TAG, "onError(), errorCode={}, message={}", errCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showError6(errCode);
                    }
                }
            });
        }
    }

    @Override
    public void verifyEmail(String email, boolean silent) {
        if (repository != null) {
            // With silent true the request is still sent, but neither outcome reaches the view.
            repository.verifyEmail(email, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null && !silent) {
                        view.onVerificationEmailSent();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null && !silent) {
                        view.showSignUpError(errCode, errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Void params) {
        repository = createRepository();
        accountRepository = new AccountServiceImpl();
    }

    @Override
    public void attachView(LoginView view) {
        // The cast throws ClassCastException unless the view also implements SignUpView.
        this.view = (SignUpView) view;
    }

    @Override
    public void signUp(String email, String verifyCode, String firstName, String lastName, String password, String roomNameFormat) {
        Log.d(TAG, "signUp()");
        // Without a repository nothing happens, not even progress.
        if (repository != null) {

            if (view != null) {
                view.showProgress();
            }
            // The device's default time zone ID, for example America/New_York, is sent with the
            // registration.
            TimeZone timeZone = TimeZone.getDefault();
            String timeZoneId = null;
            if (timeZone != null) {
                timeZoneId = timeZone.getID();
            }
            // Copied to a final local for use inside the callback.
            final String messageFormat = roomNameFormat;
            repository.register(email, verifyCode, firstName, lastName, password, timeZoneId, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // After registration succeeds, a personal room is created only when a format
                    // is given and the session user has a non-empty name; its title is the format
                    // applied to that name, so %s's room with Ann gives Ann's room.
                    if (!StringUtils.isEmpty(messageFormat) && AppSession.getInstance().getCurrentUser() != null &&
                            !InputUtils.isEmpty(AppSession.getInstance().getCurrentUser().getName())) {
                        AppSession.getInstance().createPersonalRoom(null,
                                String.format(messageFormat, AppSession.getInstance().getCurrentUser().getName()));
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.onSignUpSucceeded(true);
                    }

                }

                @Override
                public void onError(int errCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, message);
                    if (view != null) {
                        view.hideProgress();
                        // Sign-up errors show the server's message text rather than the code.
                        view.showMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {

    }

}
