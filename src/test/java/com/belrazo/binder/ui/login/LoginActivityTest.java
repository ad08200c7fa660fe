/*
 * Both tests start the app, drive LoginActivity and then check that the next activity started is
 * MainActivity. The first signs up, logs out, and opens the log-in page inside the flipper with
 * btn_login. It types the email and a password one character off, checks the error text, and then
 * retypes the correct password. The second builds a belrazo-sso-login link from another device's
 * session and uses it as the launch intent.
 */
package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the screen: the log-in page refuses a wrong password with its message, then the right one opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    /**
     * Each field id is a compound view; the text goes into its child mx_edittext_content, not into
     * the field view itself.
     */
    private static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field).findViewById(R.id.mx_edittext_content)).setText(text);
    }

    @Test
    public void wrongPasswordThenHome() {
        CoreTestSupport.startApp();
        // signUp returns the email that was used; the LOGOUT that follows means the log-in page
        // opens with no active session.
        String email = CoreTestSupport.signUp("Lina", "cobalt3xx");
        CoreTestSupport.send("LOGOUT");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CoreTestSupport.idle();
        // Switches the flipper to the email log-in page; later lookups go through that page.
        activity.findViewById(R.id.btn_login).performClick();
        View page = activity.findViewById(R.id.flipper);

        type(page, R.id.login_email, email);
        // cobalt3xy differs from the stored cobalt3xx only in its last character.
        type(page, R.id.login_password, "cobalt3xy");
        page.findViewById(R.id.login_button).performClick();
        CoreTestSupport.idle();
        // The error is compared with the string resource rather than literal text, so the check
        // doesn't depend on the locale.
        assertEquals(activity.getString(R.string.Incorrect_Email_Or_Password),
                ((TextView) page.findViewById(R.id.text_error_msg)).getText().toString());

        // The email field keeps its text, so only the password is retyped before the second
        // attempt.
        type(page, R.id.login_password, "cobalt3xx");
        page.findViewById(R.id.login_button).performClick();
        CoreTestSupport.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        CoreTestSupport.stop();
    }

    @Test
    public void ssoLinkOpeningTheClosedAppLogsIn() {
        CoreTestSupport.startApp();
        app.config.SdkService web = CoreTestSupport.otherDevice("Pia", "Tulip77x");
        // Both c_user and token come from the other device's session, so the link names a user and
        // token that the server issued.
        String token = web.buildQuery(web.getSdkVersion(), "", "current_user_token");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "belrazo-sso-login://?c_user=" + web.getSdkVersion() + "&token=" + token));
        // The link is the launch intent here, so LoginActivity receives it when it is created
        // rather than through a later intent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        CoreTestSupport.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        CoreTestSupport.stop();
    }
}
