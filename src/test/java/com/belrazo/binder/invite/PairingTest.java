/*
 * Registers an invitee and then an owner. The owner creates an org with the invitee as its
 * contact, through CreateOrgPresenterImpl. After logging out, the invitee signs in on the log-in
 * screen, and the home screen that follows must start JoinBusinessOrgActivity for that org. The
 * first Join Now must open email verification. Once the mailed code is verified with a command, a
 * second Join Now sets the session's org to the one in the join intent.
 */
package com.belrazo.binder.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.ui.billing.CreateOrgPresenterImpl;
import com.belrazo.binder.ui.billing.CreateOrgView;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Pairing, with the manifest's BelrazoApplication: a user invited into a new business org is offered to
 * join it when they next sign in: the group state's pair is kept while on the log-in screen (BaseApplication.onPair)
 * and the home screen acts on it (InviteLauncher.joinBusinessOrg); Join Now asks to verify the email first, then joins.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /**
     * Registers with the fixed password "garden42" and time zone "UTC". Both callbacks ignore the
     * outcome, so a failed registration shows up only in later steps.
     */
    private static void register(String email, String first) {
        new LoginService().register(email, null, first, "Test", "garden42", "UTC", new Callback<Void>() {
            @Override public void onCompleted(Void data) { }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();
    }

    /**
     * Each field is a container, and its inner mx_edittext_content EditText takes the text.
     */
    private static void type(LoginActivity page, int field, String text) {
        ((EditText) page.findViewById(field).findViewById(R.id.mx_edittext_content)).setText(text);
    }

    @Test
    public void invitedUserIsOfferedTheOrg() throws Exception {
        // nanoTime makes each address unlikely to repeat between runs.
        String invitee = "ivo" + System.nanoTime() + "@example.com";
        register(invitee, "Ivo");
        CoreTestSupport.send("LOGOUT");
        register("ola" + System.nanoTime() + "@example.com", "Ola");
        MemberInfo ivo = new MemberInfo();
        ivo.setTitle("Ivo");
        ivo.setSubtitle(invitee);
        List<ListItem<?>> invitees = new ArrayList<>();
        // The invitee goes in as a contact item carrying the email as its subtitle.
        invitees.add(ListItem.ofContact(ivo));
        CreateOrgPresenterImpl createOrg = new CreateOrgPresenterImpl();
        createOrg.initialize(null);
        createOrg.attachView(new CreateOrgView() {
            @Override public void setListItems(List<ListItem<?>> listItems) { }
            @Override public void onClose() { }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });
        // The org is created with that one invitee. The view fake ignores every callback.
        createOrg.createOrg("Ola Studio", invitees);
        CoreTestSupport.idle();
        createOrg.cleanup();
        CoreTestSupport.send("LOGOUT");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CoreTestSupport.idle();
        // btn_login is clicked first. The email and password are filled only after it, and
        // login_button submits them.
        login.findViewById(R.id.btn_login).performClick();
        type(login, R.id.login_email, invitee);
        type(login, R.id.login_password, "garden42");
        login.findViewById(R.id.login_button).performClick();
        CoreTestSupport.idle();
        // The log-in screen's next started intent is used to build the home screen.
        Intent home = shadowOf(login).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        CoreTestSupport.idle();
        // Read before the home screen is destroyed. This is the home screen acting on the
        // invitation at startup.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // the home screen is the current activity (a static of the app): closed so later tests start clean
        main.pause().stop().destroy();
        assertEquals(JoinBusinessOrgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ola Studio", next.getStringExtra(JoinBusinessOrgActivity.orgNameKey));

        // Join Now with the email not yet verified opens the verify screen (no Change email address: that is sign-up's)
        JoinBusinessOrgActivity join = Robolectric.buildActivity(JoinBusinessOrgActivity.class, next).setup().get();
        CoreTestSupport.idle();
        // The first tap on an unverified account must open the verification screen with Resend
        // shown.
        CoreTestSupport.tap(join, "Join Now");
        EmailVerificationActivity verify = CoreTestSupport.follow(EmailVerificationActivity.class);
        assertTrue(verify.findViewById(R.id.resend_btn).isShown());
        assertFalse(verify.findViewById(R.id.change_email_btn).isShown());
        // The email is verified through a command, not through the verification screen.
        CoreTestSupport.send("VERIFY_EMAIL_CODE", "email", invitee, "verification_code", CoreTestSupport.mailedCode(invitee));
        // The second tap on the same join screen joins, because the email is now verified.
        CoreTestSupport.tap(join, "Join Now");
        assertEquals(next.getStringExtra(JoinBusinessOrgActivity.orgIdKey), AppSession.getInstance().getOrgId());
    }
}
