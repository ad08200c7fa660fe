/*
 * Shows the result screen after a document is signed or declined, and offers account actions.
 * onViewCreated wires the create-account button and builds a tappable "log in here" phrase. When
 * the "key_sign_or_decline" argument is true it switches the banner to the declined state. When
 * the core SDK is active it hides the log-in link and shows who is logged in. The create-account
 * button opens the timeline when the core SDK is active, and otherwise goes to login with a
 * sign-up flag.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;

/**
 * On sign alert page.
 *
 */

public class SignFragment extends BaseFragment2 implements View.OnClickListener {
    private Button createAccountButton;
    private TextView tipsView;
    private TextView tipsTextView;
    private TextView signResultView;
    private RelativeLayout tipsLayout;
    private TextView haveAccountView;

    /**
     * Colors and links only the first occurrence of the log-in phrase in the sentence; when the
     * localized sentence lacks the phrase, the text is shown plain and nothing is tappable.
     */
    private void setupLoginLink() {
        final String content = getResources().getString(R.string.have_an_account_log_in_here);
        String log_in_here = getResources().getString(R.string.Log_in_here);
        SpannableStringBuilder styledContent = new SpannableStringBuilder(content);
        if (content.indexOf(log_in_here) != -1) {
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(
                    R.color.colorPrimary));
            styledContent.setSpan(colorSpan1, content.indexOf(log_in_here),
                    content.indexOf(log_in_here) + log_in_here.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Needed for the TextView to pass taps on to the ClickableSpan set below.
            haveAccountView.setMovementMethod(LinkMovementMethod.getInstance());
            LinkSpan span1 = new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    // login
                    Intent intent = new Intent();
                    // Unlike the invite screen, this login intent carries no view token, only the
                    // log-in flag.
                    intent.putExtra("key_to_log_in", true);
                    Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
                }
            };
            styledContent.setSpan(span1, content.indexOf(log_in_here),
                    content.indexOf(log_in_here) + log_in_here.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        haveAccountView.setText(styledContent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_account) {
            // With an active core SDK the button, relabelled in onViewCreated, goes straight to
            // the timeline; otherwise it starts login in sign-up mode.
            if (BinderSdkManager.isCoreSdkActive()) {
                Navigator.navigateToTimeline(getActivity(), null);
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_to_sign_up", true);
                Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        // mRootView is the base class field that onViewCreated uses for its lookups.
        mRootView = layoutInflater.inflate(R.layout.layout_anonymous_sign_success, viewGroup,
                false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAccountButton = (BrandingBgButton) mRootView.findViewById(R.id.btn_create_account);
        createAccountButton.setOnClickListener(this);
        tipsLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_tips);
        tipsView = (TextView) mRootView.findViewById(R.id.text_tips);
        tipsTextView = (TextView) mRootView.findViewById(R.id.tx_tips);
        signResultView = (TextView) mRootView.findViewById(R.id.tx_sign_result);
        haveAccountView = (TextView) mRootView.findViewById(R.id.tx_have_account);
        // Runs before the core SDK check below, which may then hide the link built here.
        setupLoginLink();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // True selects the declined state; an absent or false value keeps the layout's default
            // text.
            if (bundle.getBoolean("key_sign_or_decline", false)) {
                // Removes the compound drawables from the tips text in the declined state.
                tipsTextView.setCompoundDrawables(null, null, null, null);
                tipsLayout.setBackgroundResource(R.color.mxColorDanger);
                tipsTextView.setText(getResources().getString(R.string.You_declined_to_sign_this_document));
                signResultView.setText(getResources().getString(R.string.We_will_notify_the_sender));
            }
        }
        if (BinderSdkManager.isCoreSdkActive()) {
            // A signed-in user needs no log-in link, so it is hidden and the tips line names the
            // current AppSession user.
            haveAccountView.setVisibility(View.GONE);
            createAccountButton.setText(getResources().getString(R.string.Go_to_belrazo));
            String tips = getResources().getString(R.string.You_are_logged_in_as_x);
            tips = String.format(tips, AppSession.getInstance().getCurrentUser().getName());
            tipsView.setText(tips);
        }
    }

    /**
     * An inner class so it can call getResources(); subclasses provide onClick.
     */
    abstract class LinkSpan extends ClickableSpan {
        public LinkSpan() {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link color with the primary color.
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false); // url的下划线默认是有，这里
            // 去除了
        }
    }
}
