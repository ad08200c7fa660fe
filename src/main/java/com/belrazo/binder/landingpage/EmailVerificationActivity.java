/*
 * Shows which address a verification email was sent to and waits until a local broadcast with the
 * verification action closes the screen. The receiver is registered in onCreate and unregistered
 * in onDestroy. If the screen finishes while the session's email is still unverified, onPause logs
 * the session out, so leaving through navigateUp or back ends the unverified login.
 */
package com.belrazo.binder.landingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.AppContext;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXBaseActivity;
import com.belrazo.binder.model.SessionManager;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailVerificationActivity extends MXBaseActivity {
    static Logger logger = LoggerFactory.getLogger(EmailVerificationActivity.class);

    /**
     * Reacts only to the local EMAIL_VERIFICATION action; finishing here runs the onPause check,
     * which keeps the session only if the email is verified by then.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("belrazo.intent.action.EMAIL_VERIFICATION".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_email_verification);

        TextView textSentEmail = (TextView) super.findViewById(R.id.tv_sent_email);
        Object[] objects = {SessionManager.getInstance().getEmail()};
        // The session email fills the first format argument, and the result is parsed as HTML so
        // markup in the string resource is rendered.
        textSentEmail.setText(Html.fromHtml(AppContext.getString(R.string.We_sent_an_email_to_you_at, objects)));

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("belrazo.intent.action.EMAIL_VERIFICATION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing keeps a pause for another screen or a rotation from logging out.
        if (isFinishing() && !SessionManager.getInstance().isEmailVerified()) {
            SessionManager.getInstance().logout();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The activity call this method to navigate up the activity hierarchy of its application.
     *
     * @param v The button view.
     */
    public void navigateUp(View v) {
        super.finish();
    }

    /**
     * Requests the server to resend the activation email and shows a message.
     *
     * @param v The button view.
     */
    public void resendEmail(View v) {
        // Only the result 10001 shows the resent toast; any other code returns without a message.
        int errorCode = SessionManager.getInstance().resendVerificationEmail();
        if (errorCode == 10001) {
            NavigationUtils.showToast(this, R.string.Email_resent);
        }
    }
}
