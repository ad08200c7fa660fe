/*
 * Shows the screen telling the user a confirmation email was sent, with a resend button and, when
 * opened with the 102 marker, a button that opens a dialog for entering a new address. onCreate
 * builds the presenter and reads the marker and org name from the arguments. onViewCreated binds
 * the views and then attaches the presenter, which at once pushes the current email through
 * showEmail, and onDestroyView detaches it. The presenter reports back through showResendSuccess,
 * showEmail and onClose, and Skip in the action bar also ends in onClose. The fragment is its own
 * dialog view provider and button listener, and it tells dialogs apart by tag.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A fragment class that use to show email verification information.
 */
public class EmailVerificationFragment extends BaseFragment3<EmailVerificationPresenter2> implements EmailVerificationView2,
        View.OnClickListener, ActionBarProvider {

    public static String TAG = "EmailVerificationFragment";


    /**
     * Defaults to 101 when the arguments carry no extra_email_verify_from entry; only 102 changes
     * the texts, adds the change-email button and changes where onClose goes.
     */
    private int verifyFrom = 101;
    /**
     * Read only when verifyFrom is not 102, which is also the only case that formats it into the
     * first message.
     */
    private String orgName;
    private TextView infoTextTwo;
    private BrandingButton changeEmailButton;

    private static final String CREATE_CHANGE_EMAIL_DLG_TAG = "create_change_eamil_dlg";


    /**
     * The builder gets this fragment as view provider and as positive and negative listener, so
     * getView and onClickPositive receive the dialog back and recognise it by
     * CREATE_CHANGE_EMAIL_DLG_TAG.
     */
    private void showChangeEmailDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.change_email_address);
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setCancelable(true);
        super.showDialog(builder.build(), CREATE_CHANGE_EMAIL_DLG_TAG);
    }


    public void onResendClicked() {
        EmailVerificationPresenter2 presenter = this.presenter;
        if (presenter != null) {
            // Passing true makes the presenter show progress and report success or error; with
            // false its callbacks would leave the view untouched.
            presenter.resendVerification(true);
        }
    }

    @Override
    public void onResendError() {

    }


    @Override
    public void onClose() {
        // With 102, AddAvatarFragment is started in a stack-type activity first, and goBack is
        // called on this one afterwards.
        if (verifyFrom == 102) {
            NavigationUtils.startFragment(getActivity(),
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    AddAvatarFragment.class,
                    null);
        }
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmailVerificationPresenterImpl2 presenter = new EmailVerificationPresenterImpl2();
        this.presenter = presenter;
        presenter.initialize(null);

        // getArguments() must be non-null here; a missing key keeps the default 101, and an entry
        // that is not an int also yields 101 through getInt's default.
        if (getArguments().containsKey("extra_email_verify_from")) {
            verifyFrom = getArguments().getInt("extra_email_verify_from", 101);
        }
        if (verifyFrom != 102) {
            orgName = (String) getArguments().get(JoinBusinessOrgActivity.orgNameKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvMsgOne = (TextView) view.findViewById(R.id.tv_sent_email_info_1);
        view.findViewById(R.id.resend_btn).setOnClickListener(this);
        infoTextTwo = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        // Bold is set on the paint, so the address that showEmail writes here is bold in either
        // mode.
        infoTextTwo.getPaint().setFakeBoldText(true);
        TextView tvMsgThree = (TextView) view.findViewById(R.id.tv_sent_email_info_3);
        // Only 102 shows the second and third lines and the change-email button; otherwise those
        // keep their layout visibility and the org name is formatted into an HTML message.
        if (verifyFrom == 102) {
            tvMsgOne.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            infoTextTwo.setVisibility(View.VISIBLE);
            tvMsgThree.setVisibility(View.VISIBLE);
            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(View.VISIBLE);
        } else {
            tvMsgOne.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be, orgName)));
        }

        // Attaching comes last because attachView calls showEmail straight away, which needs
        // infoTextTwo bound.
        EmailVerificationPresenter2 presenter = this.presenter;
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the base class tears down the view, so it drops this
        // view and its session listener first.
        EmailVerificationPresenter2 presenter = this.presenter;
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean inBack) {
        // The left button is hidden and the right one is labelled Skip; a click on btn_right_text
        // reaches onSkipClicked through onClick.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Check_Your_Email);
                actionBar.hideLeftButton();
                actionBar.setRightButtonText(R.string.Skip);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_btn) {
            onResendClicked();
        } else if (id == R.id.btn_right_text) {
            onSkipClicked();
        } else if (id == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    public void onSkipClicked() {
        onClose();
    }


    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the change-email dialog gets a custom body with a hinted text field; any other tag
        // returns null.
        if (CREATE_CHANGE_EMAIL_DLG_TAG.equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            //edit email address
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.new_email);
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Reads the EditText from the content view that getView built for this dialog.
        if (CREATE_CHANGE_EMAIL_DLG_TAG.equals(tag)) {
            View contentView = dialog.getContentView();
            EditText etInputText = (EditText) contentView.findViewById(R.id.editText);
            String emailAddress = etInputText.getText().toString();
            // An empty entry sends nothing, yet the keyboard is hidden in both cases.
            if (!TextUtils.isEmpty(emailAddress)) {
                EmailVerificationPresenter2 presenter = this.presenter;
                if (presenter != null) {
                    presenter.changeEmail(emailAddress);
                }
            }
            KeyboardUtils.hideKeyboard(getActivity(), etInputText);
        }
    }

    @Override
    public void showResendSuccess() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmail(String email) {
        // The field is null until onViewCreated binds it.
        if (infoTextTwo != null) {
            infoTextTwo.setText(email);
        }
    }
}
