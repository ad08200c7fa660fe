/*
 * Drives UserSettingsPresenter with a view that records the alias, email-required and confirmation
 * callbacks. After attach, shown is cleared so only later calls count: creating the personal room,
 * resending the confirmation, and changing the email. Logout runs last, and idle follows each step
 * so replies arrive in order.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The More tab's presenter makes the personal meet room, resends the confirmation, adds an email, logs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingsPresenterTest {

    private final List<String> shown = new ArrayList<>();

    private final UserSettingsView view = new UserSettingsView() {
        @Override public void showUnits(String units) { }
        @Override public void hideResendBanner() { }
        @Override public void showUserInfo(UserInfo user) { }
        @Override public void showUserAvatar(UserInfo currentUser) { }
        @Override public void showEmailRequired() { shown.add("email required"); }
        @Override public void onConfirmationEmailSent() { shown.add("confirmation sent"); }
        @Override public void setJoinAudioAuto(boolean autoJoin) { }
        @Override public void showMeetInProgress() { }
        // Records only whether an alias was given, not its value.
        @Override public void showAlias(String alias) { shown.add("alias " + (alias != null)); }
        @Override public void showMeetId(String meetId) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void meetRoomConfirmationEmailAndLogout() {
        CoreTestSupport.startApp();
        String email = CoreTestSupport.signUp("Ola", "juniper2v");
        UserSettingsPresenter presenter = new UserSettingsPresenter();
        presenter.initialize(null);
        presenter.attachView(view);
        // Drops anything recorded during attach, so the expected list starts with the room
        // creation.
        shown.clear();

        presenter.createPersonalRoom("Ola's Personal Meet Room");
        CoreTestSupport.idle();
        // The new room must be held in the session after the reply.
        assertNotNull(AppSession.getInstance().getPersonalRoom());
        presenter.resendEmailConfirmation();
        CoreTestSupport.idle();
        // System.nanoTime keeps the new address different from the signed-up one and from earlier
        // runs.
        presenter.updateUserEmail("ola.new" + System.nanoTime() + "@example.com");
        CoreTestSupport.idle();
        // Only checks that the email changed, not its new value.
        assertTrue(!email.equals(AppSession.getInstance().getCurrentUser().getEmail()));
        // Example: "alias true" comes from the room creation, and "confirmation sent" appears
        // twice, once after the resend and once after the email update; "email required" must
        // never appear.
        assertEquals("[alias true, confirmation sent, confirmation sent]", shown.toString());

        presenter.logout();
        CoreTestSupport.idle();
        // A null SDK version after logout is taken as the sign that the user is signed out.
        assertNull(SdkProvider.getSdk().getSdkVersion());
        presenter.detachView();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
