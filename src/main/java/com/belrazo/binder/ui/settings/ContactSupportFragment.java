/*
 * Builds a support-request screen with a spinner of four subject choices, a free-text details
 * field, and an action bar whose right button gets the Send label only while the details are
 * non-empty. On send it builds a subject from the plan code and the spinner position, or uses the
 * SDK temp name instead, and adds the app version and device/OS to the details before passing both
 * to the email-verification presenter's sendFeedback. The presenter is created and initialized in
 * onCreate, attached in onViewCreated, detached in onDestroyView and cleaned up and nulled in
 * onDestroy. Both a sent message and an error close the activity.
 */
package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The Contact Support fragment
 */

public class ContactSupportFragment extends BaseFragment2 implements ActionBarProvider,
        View.OnClickListener, AdapterView.OnItemSelectedListener, EmailVerificationView {

    private static final String TAG = ContactSupportFragment.class.getSimpleName();

    /**
     * Lives from onCreate to onDestroy and is null afterwards, which is why sendSupportMessage
     * checks it before sending.
     */
    private EmailVerificationPresenter presenter;

    /**
     * Captured in the configure callback and null until the action bar is configured, so the text
     * watcher must check it.
     */
    private ActionBarView actionBar;
    /**
     * Filled in onCreate; its order must match the positions that getSubjectFromSpinner maps.
     */
    private List<String> subjects;
    private Spinner spinner;
    private EditText detailsField;

    @Override
    public ActionBarConfig getActionBarConfig(boolean h) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionView) {
                actionBar = actionView;
                actionView.setTitle(R.string.Contact_Support);
                actionView.setLeftButtonText(R.string.Cancel);
                // The right button starts hidden because the details field starts empty.
                actionView.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button cancels and closes the activity; the right button sends.
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendSupportMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These four localized labels are only what the spinner shows. The subject sent is rebuilt
        // from the selected position in getSubjectFromSpinner, so this order and that switch must
        // change together.
        subjects = new ArrayList<>();
        subjects.add(getString(R.string.Bug));
        subjects.add(getString(R.string.Question));
        subjects.add(getString(R.string.Billing_request));
        subjects.add(getString(R.string.Sales_question));
        presenter = new EmailVerificationPresenterImpl();
        // The presenter is initialized before any view exists; the fragment attaches itself later,
        // in onViewCreated.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // The presenter is detached but kept, because onCreate does not run again if the view
            // is recreated and a later onViewCreated reattaches this same instance.
            presenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        // The closed spinner uses the app's item layout; the dropdown rows use the platform
        // layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_item, subjects);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);
        detailsField = (EditText) view.findViewById(R.id.et_details);
        detailsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // Empty text hides the right button. Any text, even one character, sets the
                    // Send label on it again.
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.setRightButtonText(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Enable/disable category for contact support function
        View row_category = view.findViewById(R.id.row_category);
        // The category row may be missing from a layout, so it is looked up defensively. A cached
        // boolean resource decides whether it is shown or removed from the layout.
        if (row_category != null) {
            BooleanResourceCache booleanCache = BooleanResourceCache.getInstance();
            row_category.setVisibility(booleanCache.isEnabled(
                    R.bool.enable_category_on_contact_support) ? View.VISIBLE : View.GONE);
        }
        // The view is attached last, so the spinner and details field are ready before any
        // presenter callback.
        presenter.attachView(this);
    }

    /**
     * The selection is not tracked here; getSubjectFromSpinner reads the position when the message
     * is sent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int
            position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Subject is the plan label, then "-ANDROID-", then the spinner subject. For example,
     * "belrazo-business-free" with "Question" gives "Business-ANDROID-Question". Any other title
     * maps to "Business Pro". A non-empty temp name replaces the whole subject.
     */
    private void sendSupportMessage() {

        String type = AppSession.getInstance().getPlanCode();
        String title;
        switch (type) {
            case "belrazo-business-single":
                title = "Individual";
                break;
            case "belrazo-business-free":
                title = "Business";
                break;
            default:
                title = "Business Pro";
        }

        // With no temp name, "belrazo-business-single" and "Bug" give "Individual-ANDROID-Bug".
        String subject = "";
        if (TextUtils.isEmpty(BinderSdkManager.getInstance().getTempName())) {
            subject = String.format("%s-ANDROID-%s", title, getSubjectFromSpinner());
        } else {
            subject = BinderSdkManager.getInstance().getTempName();
        }

        String detail = detailsField.getText().toString();
        String envInfo = "";
        // Device model and OS release joined by a slash, for example model "X" on release "13"
        // gives "X/13".
        String strVersion = String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE);
        // The details come first, then the environment line, then "Sent via" and a line with the
        // app name and the version label, then the device/OS line.
        String msg = String.format("%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s",
                (detail == null ? "" : detail), envInfo,
                BinderSdkManager.getLocalizedString(R.string.app_name),
                BinderSdkManager.getInstance().getAppConfig().getVersionProvider().getLabel(),
                strVersion);
        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, msg);
        // This is null after onDestroy, and then nothing is sent.
        if (presenter != null) {
            presenter.sendFeedback(subject, msg);
        }
    }

    /**
     * Returns fixed English labels by position, not the localized spinner text, so the subject
     * does not depend on the device language. A null spinner, or any position outside 0 to 3 (such
     * as -1 when nothing is selected), gives an empty string.
     */
    private String getSubjectFromSpinner() {
        String result = "";

        if (spinner == null) {
            return result;
        }
        int position = spinner.getSelectedItemPosition();
        switch (position) {
            case 0:
                result = "Bug";
                break;
            case 1:
                result = "Question";
                break;
            case 2:
                result = "Billing request";
                break;
            case 3:
                result = "Sales question";
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // On an error the screen closes without showing a message.
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onFeedbackSent() {
        NavigationUtils.finishActivity(getActivity());
    }

}
