/*
 * Runs the email-and-password login screen: two MXEditText fields feed the login button, which is
 * enabled only while both hold text, and a submit strips spaces from the email, checks it, then
 * passes both values to the presenter. The presenter is created in onCreate and attached in
 * initViews, so onCreate must run before the view is built. Results come back through the
 * LoginView callbacks: navigateToHome opens the timeline, and showError6 picks a message for an
 * error code. Back, forgot-password and other-options taps each lead off this screen.
 */
package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

/**
 * The fragment is its own click, text-change and editor-action listener, and tells sources apart
 * by view id or IME action id.
 */
public class LoginFragment extends BaseFragment3<SignupPresenter> implements LoginView,
        View.OnClickListener,
        MXEditText.OnTextChangeListener,
        TextView.OnEditorActionListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private LinearLayout leftButtonLayout;
    private BrandingImageView leftIcon;
    private TextView actionbarTitle;
    private TextView leftText;
    private TextView forgetPasswordView;
    private TextView errorMessageView;
    private MXEditText emailInput;
    private MXEditText passwordInput;
    private BrandableButton loginButton;
    private BrandingButtonWithBorder othersButton;

    /**
     * Registers this fragment on every control before attaching the presenter, so the presenter
     * only sees a view whose inputs are already wired.
     */
    private void initViews(View v) {
        leftButtonLayout = v.findViewById(R.id.left_button_layout);
        leftButtonLayout.setOnClickListener(this);
        actionbarTitle = v.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(BinderSdkManager.getLocalizedString(R.string.Log_In));
        leftIcon = v.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);
        leftText = (BrandingTextView) v.findViewById(R.id.left_text);
        leftText.setText(BinderSdkManager.getLocalizedString(R.string.Back));
        errorMessageView = v.findViewById(R.id.text_error_msg);

        this.emailInput = v.findViewById(R.id.login_email);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.setOnEditorActionListener(this);
        emailInput.setOnTextChangedListener(this);

        passwordInput = v.findViewById(R.id.login_password);
        passwordInput.setOnTextChangedListener(this);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        this.forgetPasswordView = (BrandingTextView) v.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(this);

        loginButton = v.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        othersButton = v.findViewById(R.id.login_others);
        othersButton.setOnClickListener(this);
        // presenter is assigned in onCreate, which runs before onCreateView, so this is normally
        // non-null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * With a flipper holding two or more children, hides the keyboard and shows child 0. A flipper
     * with zero or one child finishes the activity. If the activity has no flipper, nothing
     * happens.
     */
    private void navigateBack() {
        ViewFlipper viewFlipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
        if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
            KeyboardUtils.hideKeyboard(getActivity(), viewFlipper);
            viewFlipper.setDisplayedChild(0);
        } else if (viewFlipper != null) {
            getActivity().finish();
        }
    }

    private void openForgotPassword() {
        // 10001 is the request code for the forgot password screen
        NavigationUtils.startFragmentForResult(getActivity(),
                this,
                10001,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ForgotPasswordFragment.class.getName(),
                null);
    }

    /**
     * Returns without any message when there is no network. Otherwise it hides the keyboard,
     * normalises and checks the email, and only then reads the password, which is passed on
     * unchecked.
     */
    private void doLogin() {
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        String email = emailInput.getText();
        if (!TextUtils.isEmpty(email)) {
            email = email.replaceAll(" ", ""); // remove all spaces in email
        }

        if (!InputUtils.isValidEmail(email)) {
            // 1234 is the local code for a bad email; showError6 formats that message with the raw
            // field text, spaces included, not the stripped value.
            showError6(1234);
            return;
        }

        String password = passwordInput.getText();
        if (presenter != null) {
            presenter.loginWithEmail(email, password, true);
        }
    }

    /**
     * Ignores its arguments and rereads both fields, so a keystroke in either one re-evaluates the
     * button. The enabled flag is only written when it actually changes.
     */
    @Override
    public void onInputChanged(MXEditText editText, String text) {
        if (TextUtils.isEmpty(emailInput.getText()) ||
                TextUtils.isEmpty(passwordInput.getText())) {
            if (loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }
        } else {
            if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void showVerificationRequired() {
    }

    @Override
    public void navigateToHome() {
        // navigate to main page
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        // Finishing after starting the timeline keeps Back from returning to the login screen; the
        // current intent is handed on to the timeline.
        getActivity().finish();
    }

    @Override
    public void showError6(int errCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errCode);
        // Only an INVISIBLE view is switched to VISIBLE; a view in the GONE state stays as it is.
        if (errorMessageView.getVisibility() == View.INVISIBLE) {
            errorMessageView.setVisibility(View.VISIBLE);
        }
        // Codes 3000, 2010 and 2080 each map to their own string, and 1234 to the formatted
        // invalid-email string. Any other code, including unknown server codes, falls back to the
        // incorrect-email-or-password message.
        if (errCode == 3000) {
            String errorMsg = getResources().getString(R.string.Err_User_Not_Online);
            errorMessageView.setText(errorMsg);
        } else if (errCode == 2010) {
            String errorMsg = getResources().getString(R.string.Msg_org_expired);
            errorMessageView.setText(errorMsg);
        } else if (errCode == 2080) {
            String errorMsg = getString(R.string.The_account_has_been_locked_please_try_again_later);
            errorMessageView.setText(errorMsg);
        } else if (errCode == 1234) {
            String errorMsg = getString(R.string.Invalid_email_address, emailInput.getText());
            errorMessageView.setText(errorMsg);
        } else {
            String errorMsg = getResources().getString(R.string.Incorrect_Email_Or_Password);
            errorMessageView.setText(errorMsg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button_layout:
                navigateBack();
                break;
            case R.id.text_forget_password:
                openForgotPassword();
                break;
            case R.id.login_button:
                doLogin();
                break;
            case R.id.login_others:
                // Opens the other-options fragment in a stack activity with no arguments, started
                // from the application context rather than this activity.
                NavigationUtils.startFragment(BinderSdkManager.getAppContext(), MXStackActivity.class,
                        OtherLoginOptionsFragment.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is initialised with a null argument here and attached to the view later in
        // initViews.
        presenter = new LoginPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View v = inflater.inflate(R.layout.fragment_login_layout, parent, false);
        initViews(v);
        return v;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // NEXT comes from the email field and only swaps the password field to its content layout;
        // it does not move focus.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (passwordInput != null) {
                passwordInput.showContentLayout();
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
        }
        // Returning false lets the TextView run its default IME handling, such as moving focus on
        // NEXT, after this code.
        return false;
    }
}
