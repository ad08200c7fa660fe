/*
 * Lets the user type free-form product feedback and hands it, with a generated subject and a
 * footer about the app and device, to an EmailVerificationPresenter. The presenter is created and
 * initialized in onCreate, attached to this fragment in onViewCreated, detached in onDestroyView,
 * and cleaned up and dropped in onDestroy. The action bar starts with only a Cancel button. A text
 * watcher on the feedback field shows Send while the field has text and hides it when the field is
 * cleared. Cancel, a successful send and an error all navigate back.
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
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class FeedbackFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener, EmailVerificationView {
    private static final String TAG = FeedbackFragment.class.getSimpleName();
    private ActionBarView actionBar;
    private EditText feedbackEdit;
    private EmailVerificationPresenter feedbackPresenter;

    /**
     * Builds the subject from the session's plan code. "belrazo-business-single" gives
     * "Individual-ANDROID-Product Feedback", "belrazo-business-free" gives
     * "Business-ANDROID-Product Feedback", and every other code falls through to "Business Pro".
     * The plan code must not be null, since a switch on a null String throws NullPointerException.
     */
    private void sendFeedback() {
        String planName;
        switch (AppSession.getInstance().getPlanCode()) {
            case "belrazo-business-single":
                planName = "Individual";
                break;
            case "belrazo-business-free":
                planName = "Business";
                break;
            default:
                planName = "Business Pro";
                break;
        }
        String subject = String.format("%s-ANDROID-%s", planName, "Product Feedback");
        String feedback = feedbackEdit.getText().toString();
        // The body is the typed text, then an empty line, then "Sent via", then the app name
        // followed by "App Version:" and the version label, then "Device/OS:" with the device
        // model and Android release joined by a slash.
        String message = String.format("%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s",
                feedback != null ? feedback : "",
                "",
                BinderSdkManager.getLocalizedString(R.string.app_name),
                BinderSdkManager.getInstance().getAppConfig().getVersionProvider().getLabel(),
                String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE));

        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, message);

        // The presenter is null after onDestroy, so a late click sends nothing.
        if (feedbackPresenter != null) {
            feedbackPresenter.sendFeedback(subject, message);
        }
    }

    /**
     * The error code and text are not shown; the screen closes just as it does on success.
     */
    @Override
    public void onError(int code, String error) {
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void onFeedbackSent() {
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Kept so the text watcher can toggle the Send button. Until configure runs, the
                // watcher finds this null and leaves the bar alone.
                FeedbackFragment.this.actionBar = actionBar;
                actionBar.setTitle(R.string.Submit_Feedback);
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackPresenter = new EmailVerificationPresenterImpl();
        feedbackPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedbackPresenter != null) {
            feedbackPresenter.cleanup();
            feedbackPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (feedbackPresenter != null) {
            feedbackPresenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedbackEdit = view.findViewById(R.id.et_details);
        // Send appears only while the field holds at least one character, and clearing the field
        // hides it again, so the bar never offers Send for an empty message.
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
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
        // Attached only after the field is bound. detachView in onDestroyView undoes this for each
        // view instance, while the presenter itself lives until onDestroy.
        feedbackPresenter.attachView(this);
    }
}
