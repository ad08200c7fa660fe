/*
 * Runs a five-page email sign-up inside a ViewFlipper: a start page, email entry, code
 * verification, password, and first and last name. Clicks and editor actions call the
 * SignUpPresenter, and the presenter answers through the SignUpView callbacks, which advance
 * pages, show errors or leave for the timeline. A Handler tied to the creating thread delays the
 * page change or reset after a verification result, and re-enables the resend button after 30
 * seconds. An optional extension from the app's cache store is attached to the same presenter and
 * receives this fragment's lifecycle calls. Page indices 0 to 4 are shared by showNextPage,
 * updateTitle and handleBackPressed, so reordering the layout's pages means changing all three.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.CacheStoreHolder;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.vo.LabelCountItem;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SignupFragment extends BaseFragment3<SignUpPresenter> implements SignUpView, View.OnClickListener, MXEditText.OnTextChangeListener, TextView.OnEditorActionListener {
    private final static String TAG = SignupFragment.class.getSimpleName();

    private TextView emailError;
    private TextView verifyCodeResult;
    private BrandingTextView openEmailApp;
    private ViewFlipper viewFlipper;
    private MXEditText emailEdit;
    private MXEditText passwordEdit;
    private MXEditText firstName;
    private MXEditText lastName;
    private LinearLayout leftButtonLayout;
    private TextView leftText;
    private BrandingImageView leftIcon;

    private TextView actionbarTitle;
    private BrandableButton signUpWithEmailButton;
    private BrandableButton emailContinue;
    private BrandableButton passwordContinue;
    private BrandableButton startCollaborating;
    private BrandingButtonWithBorder resendCodeButton;
    private BrandingTextView toLogIn;
    private MXVerifyCodeView verifyEmailCode;

    private MXListView passwordRules;
    private PasswordRuleAdapter passwordRulesAdapter;

    /**
     * Code taken from the verification page when the code view reports it complete, kept so
     * submitRegistration can send it to presenter.signUp with the other fields.
     */
    private String verificationCode;

    /**
     * Null when AppHolder has no cache store listener; every forwarding call checks for that
     * first.
     */
    private FragmentPresenterView signupExtension;

    /**
     * Apps found by the last openEmailAppChooser query. Context menu item ids are indices into
     * this list, so onContextItemSelected depends on it still holding that result.
     */
    private List<ResolveInfo> emailApps = new ArrayList<>();

    /**
     * Message codes: 0 moves from verification to the password page after a success, 1 resets the
     * code entry after a failure, and 2 re-enables the resend button once its 30-second wait ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showNextPage();
                    passwordEdit.requestInputFocus();
                    // The back button is hidden from the password page on, which matches
                    // handleBackPressed ignoring pages 3 and 4.
                    leftButtonLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    verifyEmailCode.setEnabled(true);
                    verifyEmailCode.clearCode();
                    setActionsEnabled(true);
                    if (verifyCodeResult != null) {
                        verifyCodeResult.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized before any view exists; it is attached to this
        // fragment only in onViewCreated.
        presenter = new SignUpPresenterImpl();
        presenter.initialize(null);

        // When present, the extension is attached to the same presenter and is then sent onCreate,
        // onViewCreated, onResume, onActivityResult and onDestroy from this fragment.
        CacheStoreHolder storeHolder = AppHolder.getInstance().getListener();
        if (storeHolder != null) {
            signupExtension = storeHolder.getCacheStore();
            signupExtension.attachView(presenter);
            signupExtension.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_layout, container, false);
        // The extension receives the inflated view before any field is bound in onViewCreated.
        if (signupExtension != null) {
            signupExtension.onViewCreated(this, view, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachView runs before the bind calls, so any presenter callback made during attach
        // finds the view fields still null.
        presenter.attachView(this);
        // bindActionBarViews also binds viewFlipper, which every page helper reads.
        bindActionBarViews(view);
        bindSignUpViews(view);
        bindEmailViews(view);
        bindVerifyViews(view);
        bindPasswordViews(view);
        bindNameViews(view);
    }

    private void bindNameViews(View view) {
        firstName = (MXEditText) view.findViewById(R.id.first_name);
        // IME Next on the first name and Done on the last name are both handled in onEditorAction.
        firstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstName.setOnEditorActionListener(this);
        firstName.setOnTextChangedListener(this);
        lastName = (MXEditText) view.findViewById(R.id.last_name);
        lastName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastName.setOnEditorActionListener(this);
        lastName.setOnTextChangedListener(this);
        startCollaborating = (BrandableButton) view.findViewById(R.id.start_collaborating);
        startCollaborating.setOnClickListener(this);
    }

    private void bindEmailViews(View view) {
        emailEdit = (MXEditText) view.findViewById(R.id.email_edit);
        emailEdit.setOnTextChangedListener(this);
        emailContinue = (BrandableButton) view.findViewById(R.id.email_continue);
        emailContinue.setOnClickListener(this);
        emailError = (TextView) view.findViewById(R.id.email_error);
        // The second log-in link on the email page shares the to_log_in branch in onClick.
        view.findViewById(R.id.to_log_in_2).setOnClickListener(this);
    }

    private void bindVerifyViews(View view) {
        verifyEmailCode = (MXVerifyCodeView) view.findViewById(R.id.verify_email_code);
        // A completed code locks the code view and both secondary actions until the presenter
        // answers through onEmailCodeVerified or showErrorCode.
        verifyEmailCode.setOnCodeFinishListener(new MXVerifyCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                verificationCode = code;
                showProgress();
                verifyEmailCode.setEnabled(false);
                setActionsEnabled(false);
                if (presenter != null) {
                    presenter.verifyEmailCode(emailEdit.getText(), code);
                }
            }
        });
        verifyCodeResult = (TextView) view.findViewById(R.id.verify_code_result);
        openEmailApp = (BrandingTextView) view.findViewById(R.id.open_email_app);
        openEmailApp.setOnClickListener(this);
        resendCodeButton = (BrandingButtonWithBorder) view.findViewById(R.id.resend_code_button);
        resendCodeButton.setOnClickListener(this);
    }

    /**
     * Toggles the open-mail link and the resend button together, locking them while a code check
     * is pending and unlocking them on reset.
     */
    private void setActionsEnabled(boolean enabled) {
        if (openEmailApp != null) {
            openEmailApp.setEnabled(enabled);
        }
        if (resendCodeButton != null) {
            resendCodeButton.setEnabled(enabled);
        }
    }

    private void bindPasswordViews(View view) {
        passwordEdit = (MXEditText) view.findViewById(R.id.sign_up_password_edittext);
        passwordEdit.setOnTextChangedListener(this);
        passwordRules = (MXListView) view.findViewById(R.id.password_rules);
        // The adapter both lists the password rules and validates input against them in
        // onInputChanged; its rules arrive through showPasswordRules.
        passwordRulesAdapter = new PasswordRuleAdapter(BinderSdkManager.getAppContext());
        passwordRules.setAdapter(passwordRulesAdapter);
        passwordContinue = (BrandableButton) view.findViewById(R.id.password_continue);
        passwordContinue.setOnClickListener(this);
    }

    private void bindActionBarViews(View view) {
        leftButtonLayout = (LinearLayout) view.findViewById(R.id.left_button_layout);
        leftButtonLayout.setOnClickListener(this);
        actionbarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(BinderSdkManager.getString(R.string.Sign_Up));
        leftIcon = (BrandingImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);
        leftText = (BrandingTextView) view.findViewById(R.id.left_text);
        leftText.setText(BinderSdkManager.getString(R.string.Back));
        // viewFlipper holds the five sign-up pages, indexed 0 to 4.
        viewFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);
    }

    private void bindSignUpViews(View view) {
        signUpWithEmailButton = (BrandableButton) view.findViewById(R.id.sign_up_with_email_button);
        signUpWithEmailButton.setOnClickListener(this);
        toLogIn = (BrandingTextView) view.findViewById(R.id.to_log_in);
        toLogIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch ends in updateTitle below, so the action bar title follows whatever page
        // the click left showing.
        if (v.getId() == R.id.sign_up_with_email_button) {
            showNextPage();
            emailEdit.requestInputFocus();
        } else if (v.getId() == R.id.email_continue) {
            // The page does not advance here. It changes only after the terms dialog is accepted
            // (see onVerificationEmailSent and onClickPositive).
            leftButtonLayout.setVisibility(View.VISIBLE);
            if (presenter != null) {
                // resendCode makes the same call with true instead of false.
                presenter.verifyEmail(emailEdit.getText(), false);
            }
        } else if (v.getId() == R.id.resend_code_button) {
            resendCode();
        } else if (v.getId() == R.id.password_continue) {
            // Page 3 to page 4; the back button stays hidden, as it was on page 3.
            showNextPage();
            firstName.requestInputFocus();
            leftButtonLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.open_email_app) {
            openEmailAppChooser();
        } else if (v.getId() == R.id.to_log_in || v.getId() == R.id.to_log_in_2) {
            // The log-in links look for a flipper in the hosting activity. If it has more than one
            // child, child 1 is shown; otherwise the activity finishes. If there is no such
            // flipper, nothing happens.
            ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
            if (flipper != null && flipper.getChildCount() > 1) {
                KeyboardUtils.hideKeyboard(getActivity(), flipper);
                flipper.setDisplayedChild(1);
            } else if (flipper != null) {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.left_button_layout) {
            handleBackPressed();
        } else if (v.getId() == R.id.start_collaborating) {
            submitRegistration();
        }
        updateTitle();
    }

    private void submitRegistration() {
        if (presenter != null) {
            // Sends the stored verification code along with the form fields and a localized string
            // as the last argument.
            presenter.signUp(emailEdit.getText(), verificationCode, firstName.getText(),
                    lastName.getText(), passwordEdit.getText(), BinderSdkManager.getString(R.string.x_personal_meet_room));
        }
    }

    private void handleBackPressed() {
        if (viewFlipper != null) {
            // Pages 1 and 2 step back one page. Pages 3 and 4 ignore back, so verification cannot
            // be reached again from there. Page 0 shows the activity flipper's child 0 or finishes
            // the activity.
            int childIndex = viewFlipper.getDisplayedChild();
            switch (childIndex) {
                case 1:
                case 2:
                    KeyboardUtils.hideKeyboard(getActivity());
                    viewFlipper.showPrevious();
                    break;
                case 3:
                case 4:
                    break;
                case 0:
                    ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
                    if (flipper != null && flipper.getChildCount() > 1) {
                        KeyboardUtils.hideKeyboard(getActivity(), flipper);
                        flipper.setDisplayedChild(0);
                    } else if (flipper != null) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    /**
     * Same reset as handler message 1, but immediate and null-checked. It is called on entering
     * page 2 and before a resend from the expired-code dialog.
     */
    private void resetVerifyCode() {
        if (verifyEmailCode != null) {
            verifyEmailCode.setEnabled(true);
            verifyEmailCode.clearCode();
        }
        setActionsEnabled(true);
        if (verifyCodeResult != null) {
            verifyCodeResult.setVisibility(View.GONE);
        }
    }

    private void openEmailAppChooser() {
        try {
            // The mailto URI only selects apps that handle ACTION_SENDTO; the launch intent used
            // afterwards opens the chosen app's main screen rather than a compose screen.
            String uriText = "mailto:" + emailEdit.getText();

            Uri uri = Uri.parse(uriText);
            Intent openIntent = new Intent(Intent.ACTION_SENDTO, uri);
            final PackageManager pm = getActivity().getPackageManager();
            emailApps = pm.queryIntentActivities(openIntent, 0);
            // One match launches directly. Several show a context menu on the link whose item ids
            // are list indices. None is only logged.
            if (emailApps.size() == 1) {
                try {
                    openIntent = pm.getLaunchIntentForPackage(emailApps.get(0).activityInfo.packageName);
                    if (null == openIntent) {
                        Log.i(TAG, "APP not found!");
                    }
                    this.startActivity(openIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (emailApps.size() > 1) {
                // The listener is replaced on each call and reads emailApps when the menu is
                // built.
                openEmailApp.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        if (emailApps.size() > 0) {
                            for (int i = 0; i < emailApps.size(); i++) {
                                menu.add(1, i, i, emailApps.get(i).activityInfo.loadLabel(getActivity().getPackageManager()));
                            }
                        }
                    }
                });
                openEmailApp.showContextMenu();
            } else {
                Log.i(TAG, "No Email APP Installed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            Intent openIntent = new Intent();
            // The item id set in openEmailAppChooser is the chosen app's index in emailApps. Any
            // exception, including one from the index lookup, is printed and ignored.
            openIntent = pm.getLaunchIntentForPackage(emailApps.get(item.getItemId()).activityInfo.packageName);
            if (null == openIntent) {
                Log.i(TAG, "APP not found!");
            }
            this.startActivity(openIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signupExtension != null) {
            signupExtension.onResume(this);
        }
    }

    private void resendCode() {
        if (presenter != null) {
            // true requests a resend. The button is disabled and handler message 2 re-enables it
            // after 30000 ms. Without a presenter, nothing changes.
            presenter.verifyEmail(emailEdit.getText(), true);
            resendCodeButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(2, 30000);
        }
    }

    private void showCodeExpiredDialog() {
        KeyboardUtils.hideKeyboard(getActivity());
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Code_Expired);
        builder.setMessage(R.string.For_security_reasons_we_disabled_your_verification_code);
        builder.setNegativeButton(R.string.Change_Email, this);
        builder.setPositiveButton(R.string.Resend_Code, this);
        DialogFragment dialog = builder.build();
        // Not cancelable, so the user must pick Change Email or Resend Code. The tag routes that
        // choice in onClickPositive and onClickNegative.
        dialog.setCancelable(false);
        super.showDialog(dialog, "code_expired");
    }

    private void showTermsDialog() {
        KeyboardUtils.hideKeyboard(getActivity());
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.Before_you_can_complete_registration_you_will_need_to_agree_to_our_terms_of_service_privacy_policy);
        builder.setNegativeButton(R.string.View_terms_policies, this);
        // Accepting is the only path from the email page to verification, because onClickPositive
        // advances the page on this tag.
        builder.setPositiveButton(getString(R.string.I_agree).toUpperCase(), this);
        super.showDialog(builder.build(), "terms_of_service");
    }

    @Override
    public void onClickPositive(AlertDialogFragment alertDialog) {
        super.onClickPositive(alertDialog);
        // Terms accepted moves from page 1 to page 2. An expired code unlocks and clears the code
        // view, then requests a new code.
        if ("terms_of_service".equals(alertDialog.getTag())) {
            showNextPage();
        } else if ("code_expired".equals(alertDialog.getTag())) {
            resetVerifyCode();
            resendCode();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment alertDialog) {
        super.onClickNegative(alertDialog);
        // Viewing terms opens the URL when the SDK provides one and leaves the page unchanged.
        // Change Email on an expired code clears the code and steps back from verification to the
        // email page.
        if ("terms_of_service".equals(alertDialog.getTag())) {
            URL url = BinderSdkManager.getInstance().getTermsAndPrivacyUrl();
            if (url != null) {
                NavigationUtils.openUrl(getActivity(), url.toString());
            }
        } else if ("code_expired".equals(alertDialog.getTag())) {
            if (verifyEmailCode != null) {
                verifyEmailCode.clearCode();
            }
            if (viewFlipper != null) {
                viewFlipper.showPrevious();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signupExtension != null) {
            signupExtension.onDestroy(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the keyboard's default handling for it
        // still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                if (lastName != null) {
                    lastName.requestInputFocus();
                }
                break;
            case EditorInfo.IME_ACTION_DONE:
                // Done calls submitRegistration directly, without the empty-name check that gates
                // the start button.
                submitRegistration();
                break;
        }
        return false;
    }

    @Override
    public void showVerificationRequired() {
    }

    @Override
    public void onVerificationEmailSent() {
        showTermsDialog();
    }

    @Override
    public void onEmailCodeVerified() {
        handleVerifyResult(true);
    }

    @Override
    public void onInputChanged(MXEditText mxEditText, String text) {
        // Any email edit clears the error state set by showEmailError, and re-enables Continue
        // only when InputUtils accepts the address.
        if (mxEditText.getId() == R.id.email_edit) {
            emailEdit.setBorderColor(BinderSdkManager.getColor(R.color.mxColorPrimary));
            if (emailError != null) {
                emailError.setVisibility(View.GONE);
            }
            if (emailContinue != null) {
                emailContinue.setEnabled(InputUtils.isValidEmail(text));
            }
        } else if (mxEditText.getId() == R.id.sign_up_password_edittext) {
            if (passwordRulesAdapter != null) {
                // The border turns to the valid color only for a valid password. An invalid one
                // hides the indicator and disables Continue but leaves the border as it was.
                if (passwordRulesAdapter.validatePassword(text)) {
                    passwordContinue.setEnabled(true);
                    passwordEdit.setIndicatorVisible(true);
                    passwordEdit.setBorderColor(BinderSdkManager.getColor(R.color.password_rule_right));
                } else {
                    passwordContinue.setEnabled(false);
                    passwordEdit.setIndicatorVisible(false);
                }
            }
        } else if (mxEditText.getId() == R.id.last_name || mxEditText.getId() == R.id.first_name) {
            // Both fields are checked on either edit, so the start button is enabled only while
            // both names have text, whichever field changed.
            if (TextUtils.isEmpty(firstName.getText()) || TextUtils.isEmpty(lastName.getText())) {
                startCollaborating.setEnabled(false);
            } else {
                startCollaborating.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signupExtension != null) {
            signupExtension.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void showNextPage() {
        if (viewFlipper != null) {
            // The flipper advances first, then the page now showing is reset, so moving forward
            // onto a page starts it empty; stepping back with showPrevious does not clear it.
            viewFlipper.showNext();
            switch (viewFlipper.getDisplayedChild()) {
                case 0:
                    break;
                case 1:
                    if (emailEdit != null) {
                        emailEdit.clearText();
                    }
                    break;
                case 2:
                    // Entering verification unlocks the code view and starts the 30-second lock on
                    // resend.
                    resetVerifyCode();
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(false);
                        handler.sendEmptyMessageDelayed(2, 30000);
                    }
                    break;
                case 3:
                    // Leaving verification cancels a pending message 2, so the resend button is
                    // not touched after page 3 shows.
                    handler.removeMessages(2);
                    if (passwordEdit != null) {
                        passwordEdit.clearText();
                    }
                    break;
                case 4:
                    if (firstName != null) {
                        firstName.clearText();
                    }
                    if (lastName != null) {
                        lastName.clearText();
                    }
                    break;
            }
            updateTitle();
        }
    }

    private void updateTitle() {
        if (viewFlipper != null) {
            // Pages 0, 1 and 3 show Sign Up, page 2 shows Verify Email and page 4 shows Create
            // Profile; any other index gives an empty title.
            String title = "";
            switch (viewFlipper.getDisplayedChild()) {
                case 0:
                    title = BinderSdkManager.getString(R.string.Sign_Up);
                    break;
                case 1:
                    title = BinderSdkManager.getString(R.string.Sign_Up);
                    break;
                case 2:
                    title = BinderSdkManager.getString(R.string.Verify_Email);
                    break;
                case 3:
                    title = BinderSdkManager.getString(R.string.Sign_Up);
                    break;
                case 4:
                    title = BinderSdkManager.getString(R.string.Create_Profile);
                    break;
            }
            actionbarTitle.setText(title);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Shows the check or error state at once. After 1500 ms it posts message 0 on success, moving
     * to the password page, or message 1 on failure, clearing and unlocking the code, so the
     * result stays visible that long.
     */
    private void handleVerifyResult(boolean result) {
        hideProgress();
        if (verifyCodeResult != null) {
            verifyCodeResult.setVisibility(View.VISIBLE);
            verifyCodeResult.setTextColor(BinderSdkManager.getColor(result ? R.color.password_rule_right : R.color.password_rule_error));
            verifyCodeResult.setText(BinderSdkManager.getString(result ? R.string.Completed : R.string.Invalid_Code));
            if (result) {
                verifyCodeResult.setCompoundDrawablesWithIntrinsicBounds(null, BinderSdkManager.getDrawableResource(R.drawable.checkmark), null, null);
            } else {
                verifyCodeResult.setCompoundDrawablesWithIntrinsicBounds(null, BinderSdkManager.getDrawableResource(R.drawable.email_error), null, null);
            }
        }
        if (result) {
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    @Override
    public void showErrorCode(int errorCode) {
        hideProgress();
        // 400 is handled as a wrong code and 2070 as an expired one; any other code only hides the
        // progress indicator.
        if (errorCode == 400) {
            handleVerifyResult(false);
        } else if (errorCode == 2070) {
            showCodeExpiredDialog();
        }
    }

    @Override
    public void showSignUpError(int errorCode, String message) {
        showEmailError(errorCode, message);
    }

    private void showEmailError(int errorCode, String message) {
        if (emailError != null) {
            emailError.setVisibility(View.VISIBLE);
            // 409 shows a localized already-in-use text, and any other code shows the given
            // message. Continue stays disabled until the next email edit passes validation in
            // onInputChanged.
            if (errorCode == 409) {
                emailError.setText(getString(R.string.Email_is_already_in_use));
            } else {
                emailError.setText(message);
            }
        }
        if (emailEdit != null) {
            emailEdit.setErrorState();
        }
        if (emailContinue != null) {
            emailContinue.setEnabled(false);
        }
    }

    @Override
    public void navigateToHome() {
        // Sets the same two tip flags as onSignUpSucceeded, then opens the timeline with the
        // activity's own intent and finishes the activity.
        PreferenceUtils.setFlag(BinderSdkManager.getAppContext(), "start_the_conversation_tips");
        PreferenceUtils.setFlag(BinderSdkManager.getAppContext(), "sharing_content_tips");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onSignUpSucceeded(boolean firstEnter) {
        PreferenceUtils.setFlag(BinderSdkManager.getAppContext(), "start_the_conversation_tips");
        PreferenceUtils.setFlag(BinderSdkManager.getAppContext(), "sharing_content_tips");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void showPasswordRules(List<LabelCountItem> rules) {
        if (passwordRulesAdapter != null) {
            // The same adapter is what validatePassword uses in onInputChanged, so new rules apply
            // from the next edit.
            passwordRulesAdapter.setRules(rules);
            passwordRulesAdapter.notifyDataSetChanged();
        }
    }

    public void refreshSignupState() {
        if (presenter != null) {
            // Public entry for reloading the rules; the presenter's result arrives in
            // showPasswordRules.
            presenter.loadPasswordRules();
        }
    }

    @Override
    public void showError6(int errorCode) {
    }
}
