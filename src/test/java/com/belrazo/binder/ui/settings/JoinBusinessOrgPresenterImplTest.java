package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A5: an invited user joins a business org; with the email not yet verified the verify screen comes first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JoinBusinessOrgPresenterImplTest {

    private final List<String> shown = new ArrayList<>();

    @Test
    public void joinNeedsAVerifiedEmail() throws Exception {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Ida", "willow3r");
        AppSession.getInstance().createOrg("Ida Works", "belrazo-business-free", null);
        CoreTestSupport.idle();
        String orgId = AppSession.getInstance().getOrgId();
        String invitee = "jo" + System.nanoTime() + "@example.com";
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(invitee));
        AppSession.getInstance().inviteOrgMembers(invitees, null);
        CoreTestSupport.idle();
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.send("REGISTER", "email", invitee, "first_name", "Jo", "last_name", "Test", "passcode", "meadow4z");

        JoinBusinessOrgPresenterImpl presenter = new JoinBusinessOrgPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(new JoinBusinessOrgView() {
            @Override public void openEmailVerification() { shown.add("verify email"); }
            @Override public void onClose() { shown.add("closed"); }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });
        presenter.joinOrg(orgId);
        CoreTestSupport.idle();
        CoreTestSupport.send("VERIFY_EMAIL_CODE", "email", invitee, "verification_code", CoreTestSupport.mailedCode(invitee));
        presenter.joinOrg(orgId);
        CoreTestSupport.idle();
        assertEquals("[verify email, closed]", shown.toString());
        assertEquals(orgId, AppSession.getInstance().getOrgId());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
