/*
 * Shows the meeting screen for a visitor who is not signed in, with a create-account button and a
 * "log in" link inside a sentence. The button and the link each build an Intent carrying a boolean
 * extra and pass it to Navigator.navigateToLoginAfterSignedOut. They differ only in the extra's
 * key, "key_to_sign_up" or "key_to_log_in", which tells the login screen which path the user
 * chose. The top message layout is made visible only when the fragment's arguments hold a true
 * "key_is_recording" flag.
 */
package com.belrazo.binder.ui.meet.anonymous;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.Navigator;

public class AnonymousMeetFragment extends BaseFragment2 implements View.OnClickListener {

    private Button createAccountButton;
    private TextView haveAccountText;
    private RelativeLayout topMsgLayout;

    /**
     * Builds the "have an account" sentence as a spannable, so only the substring equal to the
     * separate "log in" string is colored and clickable while the rest stays plain text.
     */
    private void initLoginLink() {

        String logIntoBelrazoStr = getResources().getString(R.string.have_an_account_log_in_here);
        String loginStr = getResources().getString(R.string.Log_in_here);

        SpannableStringBuilder style = new SpannableStringBuilder(logIntoBelrazoStr);

        // If a translation does not contain the link text verbatim, no span is set and the
        // sentence shows without a link, rather than failing on span bounds of -1.
        if (logIntoBelrazoStr.indexOf(loginStr) != -1) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), logIntoBelrazoStr.indexOf(loginStr), logIntoBelrazoStr.indexOf(loginStr) + loginStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick; without
            // it the LogInSpan would be drawn but never fire.
            haveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
            style.setSpan(new LogInSpan(), logIntoBelrazoStr.indexOf(loginStr), logIntoBelrazoStr.indexOf(loginStr) + loginStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        haveAccountText.setText(style);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("key_to_sign_up", true);
        Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from the base class and is read again in onViewCreated for the
        // view lookups.
        mRootView = inflater.inflate(R.layout.layout_anonymous_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topMsgLayout = (RelativeLayout) mRootView.findViewById(R.id.top_msg_layout);
        createAccountButton = (Button) mRootView.findViewById(R.id.btn_create_account);
        createAccountButton.setOnClickListener(this);

        haveAccountText = (TextView) mRootView.findViewById(R.id.tx_have_account);
        // Must run after haveAccountText is looked up, because initLoginLink writes straight into
        // it.
        initLoginLink();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean yields false for a missing key, so the layout keeps its default
            // visibility unless the flag is explicitly true.
            boolean isRecording = bundle.getBoolean("key_is_recording");
            if (isRecording) {
                topMsgLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives every link span the primary color and no underline, replacing ClickableSpan's default
     * link styling.
     */
    abstract class ClickableLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(AnonymousMeetFragment.this.getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }
    }

    class LogInSpan extends ClickableLinkSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.putExtra("key_to_log_in", true);
            Navigator.navigateToLoginAfterSignedOut(AnonymousMeetFragment.this.getActivity(), intent);
        }
    }

}
