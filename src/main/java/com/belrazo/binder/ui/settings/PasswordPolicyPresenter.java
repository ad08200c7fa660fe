/*
 * Loads the server's password rules through a login service and turns them into label/count items
 * for the change-password view. It also changes the password through the app session singleton,
 * with progress shown around the call. The view is set by attachView and cleared by detachView.
 * The rule callback checks for a view, but changePassword and its callbacks call the view
 * directly, so a view must stay attached until the change finishes.
 */
package com.belrazo.binder.ui.settings;

import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginApi;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.vo.LabelCountItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter of password policy
 */

public class PasswordPolicyPresenter implements ChangePasswordPresenter {
    private static final String TAG = "PasswordPolicyPresenter";

    /**
     * Null before attachView and after detachView.
     */
    private ChangePasswordView view;
    /**
     * Created lazily by loadPasswordRules and dropped by cleanup. changePassword does not use it;
     * it uses the session instead.
     */
    private LoginApi interactor;


    /**
     * Creates a LoginService on first use, so rules can load without initialize. Rules keep
     * a fixed order: character, lowercase, uppercase, digit, special. A key is kept only when it
     * is present and its count is above zero. A null result or an error leaves the view untouched.
     */
    @Override
    public void loadPasswordRules() {
        if (interactor == null) {
            interactor = new LoginService();
        }
        interactor.getPasswordRule(new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData result) {
                if (result != null) {
                    List<LabelCountItem> passwordRuleList = new ArrayList<>();
                    // For example, character 8, lowercase 0 and digit 2 give two items, character
                    // 8 then digit 2, because lowercase is dropped for its zero count.
                    if (result.has("character")) {
                        LabelCountItem labelCountItem = new LabelCountItem("character",
                                result.getInt("character"));
                        if (labelCountItem.getCount() > 0) {
                            passwordRuleList.add(labelCountItem);
                        }
                    }
                    if (result.has("lowercase")) {
                        LabelCountItem labelCountItem = new LabelCountItem("lowercase",
                                result.getInt("lowercase"));
                        if (labelCountItem.getCount() > 0) {
                            passwordRuleList.add(labelCountItem);
                        }
                    }
                    if (result.has("uppercase")) {
                        LabelCountItem labelCountItem = new LabelCountItem("uppercase",
                                result.getInt("uppercase"));
                        if (labelCountItem.getCount() > 0) {
                            passwordRuleList.add(labelCountItem);
                        }
                    }
                    if (result.has("digit")) {
                        LabelCountItem labelCountItem = new LabelCountItem("digit",
                                result.getInt("digit"));
                        if (labelCountItem.getCount() > 0) {
                            passwordRuleList.add(labelCountItem);
                        }
                    }
                    // A special rule needs both its count and a non-empty special_characters
                    // string, and that string is carried into the item.
                    if (result.has("special") &&
                            result.has("special_characters") &&
                            !InputUtils.isEmpty(result.getString("special_characters"))) {
                        LabelCountItem labelCountItem = new LabelCountItem("special",
                                result.getInt("special"), result.getString("special_characters"));
                        if (labelCountItem.getCount() > 0) {
                            passwordRuleList.add(labelCountItem);
                        }
                    }

                    // The list can be empty when no rule has a positive count; it is still passed
                    // to the view.
                    if (view != null) {
                        view.showPasswordRules(passwordRuleList);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void cleanup() {
        // Only the reference is released. The next loadPasswordRules creates a new LoginService.
        if (interactor != null) {
            interactor = null;
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Void param) {

    }

    @Override
    public void attachView(ChangePasswordView baseView) {
        this.view = baseView;
    }

    @Override
    public void changePassword(String old, String newPass) {
        view.showProgress();
        // This local name hides the field: the change goes through the session singleton, not the
        // login service.
        Session interactor = AppSession.getInstance();
        if (interactor != null) {
            interactor.changePassword(old, newPass, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Progress is hidden before onSuccess, so the progress indicator is gone by
                    // the time the view reacts.
                    view.hideProgress();
                    view.onSuccess();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The error is logged and then passed on unchanged to the view.
                    Log.e(TAG, "save: errorCode={}, message={}", errorCode, errorMsg);
                    view.hideProgress();
                    view.onError(errorCode, errorMsg);
                }
            });
        }
    }
}
