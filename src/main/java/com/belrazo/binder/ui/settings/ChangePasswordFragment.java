/*
 * Password-change screen with old, new and confirm fields, checks on submit, and live validation
 * of the new password against rules loaded by the presenter. onViewCreated wires the fields and
 * the rule adapter, then attaches the view and asks for rules, which come back through
 * showPasswordRules. Typing in or focusing the new-password field runs the adapter's
 * validatePassword. The result enables or disables Done and shows or hides the rule list. A valid
 * submission goes to the presenter, whose onSuccess or onError either leaves the screen or raises
 * an alert.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.login.PasswordRuleAdapter;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.LabelCountItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXListView;

import java.util.List;

public class ChangePasswordFragment extends BaseFragment3<ChangePasswordPresenter> implements ActionBarProvider,
        View.OnClickListener, ChangePasswordView, TextWatcher, View.OnFocusChangeListener {

    /**
     * Captured when the action-bar config runs and null until then, which is why every use is
     * null-checked.
     */
    private ActionBarView actionBar;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    private LinearLayout rulesLayout;
    private MXListView rulesList;
    private PasswordRuleAdapter passwordRules;

    private AlertDialogFragment alertDialog;

    /**
     * On tablets the screen leaves through NavigationUtils.goBack; elsewhere the hosting activity
     * is finished.
     */
    private void goBack() {
        Context context = getContext();
        if (KeyboardUtils.isTablet(context)) {
            NavigationUtils.goBack(getActivity());
        } else {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: an empty field gets focus, while
     * same-as-old, fewer than 6 characters or a mismatch raises an alert. For example, old
     * "abc123" with new "abc123" alerts same-as-old before the confirm field is read. New and
     * confirm both "abc" alerts the minimum length.
     */
    private void submitPasswordChange() {
        KeyboardUtils.hideKeyboard(getActivity());
        // check password
        String oldPwd = oldPasswordField.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            oldPasswordField.requestFocus();
            return;
        }

        String newPwd = newPasswordField.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            newPasswordField.requestFocus();
            return;
        }

        if (TextUtils.equals(oldPwd, newPwd)) {
            showAlert(getString(R.string.Error), getString(R.string.new_password_same_as_old));
            return;
        }

        String confirmPwd = confirmPasswordField.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            confirmPasswordField.requestFocus();
            return;
        }

        if (newPwd.length() < 6) {
            showAlert(getString(R.string.Error), getString(R.string.Err_Password_Min));
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showAlert(getString(R.string.Error), getString(R.string.Err_Password_Not_Match));
            return;
        }

        if (presenter != null)
            presenter.changePassword(oldPwd, newPwd);
    }

    /**
     * Each call builds a new dialog and replaces the alertDialog reference. The OK button uses
     * this fragment as its listener.
     */
    private void showAlert(String title, String message) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.OK, this);
        Bundle args = new Bundle();
        builder.setArguments(args);
        alertDialog = builder.build();
        super.showDialog(alertDialog, "alert_dlg");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasMenu) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                actionBar = bar;
                bar.setTitle(R.string.Change_Password);
                bar.setLeftButtonText(R.string.Back);
                bar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            goBack();
        } else if (id == R.id.btn_right_text) {
            submitPasswordChange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PasswordPolicyPresenter is the implementation. initialize gets null because the
        // presenter's argument type is Void.
        presenter = new PasswordPolicyPresenter();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pass, container, false);
        // Kept in the base class's mRootView as well as returned.
        mRootView = view;
        return view;
    }

    /**
     * Registered only on the new-password field, so the cast to EditText holds. Gaining focus
     * re-validates the current text. Valid text gets the right background and hides the rules;
     * invalid text gets the error background and shows them. Losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && passwordRules != null) {
            EditText editText = (EditText) v;
            String password = editText.getText().toString();

            if (passwordRules.validatePassword(password)) {
                v.setBackgroundResource(R.drawable.edittext_password_rule_right);
                if (rulesLayout != null) {
                    rulesLayout.setVisibility(View.GONE);
                }
            } else {
                v.setBackgroundResource(R.drawable.edittext_password_rule_error);
                if (rulesLayout != null) {
                    rulesLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        goBack();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordRules != null) {
            boolean valid = passwordRules.validatePassword(s.toString());
            if (valid) {
                if (actionBar != null) {
                    actionBar.setRightButtonTextEnable(true);
                }
                if (newPasswordField.hasFocus()) {
                    newPasswordField.setTextColor(BinderSdkManager.getColor(R.color.password_rule_right));
                    newPasswordField.setBackgroundResource(R.drawable.edittext_password_rule_right);
                }
                if (rulesLayout != null) {
                    rulesLayout.setVisibility(View.GONE);
                }
            } else {
                if (actionBar != null) {
                    actionBar.setRightButtonTextEnable(false);
                }
                if (newPasswordField.hasFocus()) {
                    newPasswordField.setTextColor(BinderSdkManager.getColor(R.color.gray_dark));
                    newPasswordField.setBackgroundResource(R.drawable.edittext_password_rule_error);
                }
                if (rulesLayout != null && rulesLayout.getVisibility() != View.VISIBLE) {
                    rulesLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPasswordField = (EditText) view.findViewById(R.id.et_old_pwd);
        newPasswordField = (EditText) view.findViewById(R.id.et_new_pwd);
        // Starts with the neutral background; validation later swaps in the right or error
        // background.
        newPasswordField.setBackgroundResource(R.drawable.edittext_password_rule_normal);
        confirmPasswordField = (EditText) view.findViewById(R.id.et_new_pwd_confirm);

        rulesLayout = (LinearLayout) view.findViewById(R.id.password_rules_layout);
        // Hidden until validation of the new password fails.
        rulesLayout.setVisibility(View.GONE);
        rulesList = (MXListView) view.findViewById(R.id.password_rules);
        Context context = BinderSdkManager.getAppContext();
        // The adapter has to exist before loadPasswordRules below, because showPasswordRules
        // writes into it without a null check.
        passwordRules = new PasswordRuleAdapter(context);
        rulesList.setAdapter(passwordRules);
        newPasswordField.addTextChangedListener(this);
        newPasswordField.setOnFocusChangeListener(this);
        // The view is attached before the rules are requested, so their result has a view to
        // arrive in.
        presenter.attachView(this);
        presenter.loadPasswordRules();
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // Code 400 raises a fixed password-mismatch alert, and 3000 leaves the screen as success
        // does. Any other code passes the given message to showError.
        if (errorCode == 400) {
            showAlert(getString(R.string.Failed), getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) {
            goBack();
        } else {
            showError(errMsg);
        }
    }

    /**
     * show the password rules to user
     */
    @Override
    public void showPasswordRules(final List<LabelCountItem> data) {
        // notifyDataSetChanged redraws the rule list with the new data.
        passwordRules.setRules(data);
        passwordRules.notifyDataSetChanged();
    }
}
