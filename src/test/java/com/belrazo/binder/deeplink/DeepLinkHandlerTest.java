/*
 * Drives deep links through the app's entry activity and checks where each one lands. openLink
 * turns a query into a view intent, starts IntegrationActivity with it, requires that the next
 * activity is MainActivity, and then starts MainActivity with that forwarded intent so its
 * handling can be inspected. Each test first sets up accounts, binders, orgs or rooms through
 * CoreTestSupport commands, some of them on other devices. It then opens a link and checks the
 * dialog, alert or activity that follows. Invitation tokens are read by invitationToken from a
 * file named after the invitee's email, found under the cache directory's parent.
 */
package com.belrazo.binder.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.waiting.WaitingRoomActivity;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An invitation link (corvana://...?action=join&token=) opened by the invitee goes through IntegrationActivity
 * to the home screen, whose DeepLinkHandler has the binder's invitation shown; an unknown token is told as
 * invalid or expired. The link of another user's personal room that is not started opens its waiting room.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    /**
     * Set only by the login callback's onCompleted, so the later assertion fails whether sign-in
     * reported an error or never finished.
     */
    private boolean signedIn;

    private static MainActivity openLink(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("corvana://open?" + query));
        IntegrationActivity entry = Robolectric.buildActivity(IntegrationActivity.class, link).setup().get();
        // Lets the entry activity's pending work finish before its started intent is read.
        CoreTestSupport.idle();
        // A null intent here, meaning nothing was started, fails with an exception on the next
        // line rather than with an assertion.
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The forwarded intent is reused so the home screen sees the same link data that
        // IntegrationActivity passed on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        CoreTestSupport.idle();
        return activity;
    }

    @Test
    public void invitationLinkShowsTheBindersInvitation() throws Exception {
        // Bea needs an account before she can be invited. She logs out so that Ann, signed up
        // next, owns the binder and sends the invitation.
        String bea = CoreTestSupport.signUp("Bea", "garden42");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Ann", "garden42");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Book club").getData().getString("board_id");
        CoreTestSupport.send("BOARD_INVITE", "board_id", binderId, "emails", bea);
        CoreTestSupport.send("LOGOUT");
        // Bea signs back in through LoginService because her account already exists; signUp would
        // create another one.
        new LoginService().loginWithEmail(bea, "garden42", new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                signedIn = true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        CoreTestSupport.idle();
        assertTrue(signedIn);
        // Read only after Bea's sign-in, keyed on her email.
        String token = invitationToken(bea);

        // The home screen shows the invitation as a dialog fragment tagged "access_join_binder".
        // If it is absent, the cast yields null and the next line throws.
        DialogFragment invitation = (DialogFragment) openLink("action=join&token=" + token).getSupportFragmentManager()
                .findFragmentByTag("access_join_binder");
        TextView text = invitation.getDialog().findViewById(android.R.id.message);
        assertEquals("You are invited to \"Book club\"", text.getText().toString());

        // A token that no invitation issued does not produce a dialog. The home screen starts an
        // alert activity instead, and its "alert_message" extra must match the invalid-or-expired
        // string resource.
        Intent alert = shadowOf(openLink("action=join&token=0123456789abcdef")).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Invalid_or_expired_token),
                alert.getCharSequenceExtra("alert_message").toString());
    }

    /**
     * Fails with NoSuchElementException from get() when no file in the tree has the expected name.
     */
    private static String invitationToken(String email) throws Exception {
        String name = email.toLowerCase(Locale.US) + ".invite.txt";
        // Walks the whole tree under the cache directory's parent. Try-with-resources closes the
        // stream and the directory handles it holds.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(CoreTestSupport.cacheDir().getParentFile().toPath())) {
            // The contents are trimmed so that a trailing newline is not taken into the token.
            return new String(Files.readAllBytes(files.filter(f -> f.getFileName().toString().equals(name)).findFirst().get()),
                    StandardCharsets.UTF_8).trim();
        }
    }

    /** By link: the invitee's join-org link offers the org and Join Now joins it; another user's link cannot be used. */
    @Test
    public void joinOrgLinkOffersTheOrgToItsInviteeOnly() throws Exception {
        // Ivo's email is verified up front. In PairingTest an unverified invitee's Join Now goes
        // to the verification screen instead of joining.
        String ivo = CoreTestSupport.signUp("Ivo", "garden42");
        CoreTestSupport.send("VERIFY_EMAIL_CODE", "email", ivo, "verification_code", CoreTestSupport.mailedCode(ivo));
        // Kai and Zed each act from a separate device. Kai owns the new org, whose id comes from
        // the CREATE_GROUP response.
        app.config.SdkService kai = CoreTestSupport.otherDevice("kai.owner@example.org");
        String org = CoreTestSupport.send(kai, null, "CREATE_GROUP", "name", "Kai Labs").getData().getString("org_id");
        app.config.SdkService zed = CoreTestSupport.otherDevice("zed.other@example.org");
        // Kai's request names both Ivo's address and Zed's, so a token file exists for each of
        // them.
        CoreTestSupport.send(kai, org, "GROUP_ADD_MEMBER", "emails", ivo, "email", "zed.other@example.org");
        // the offer that came when the user was invited was left for later
        CoreTestSupport.openHome().finish();
        // Clears any intent left by the home screen just closed, so that the later follow sees
        // only what the links start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Zed's token, opened while Ivo is signed in, must bring up the account error dialog and
        // no join offer.
        assertTrue(openLink("action=joinOrg&token=" + invitationToken("zed.other@example.org")).getSupportFragmentManager()
                .findFragmentByTag("access_account_error") != null);
        openLink("action=joinOrg&token=" + invitationToken(ivo));
        // Ivo's own token leads to the join screen, which carries the org's name in its orgNameKey
        // extra.
        JoinBusinessOrgActivity join = CoreTestSupport.follow(JoinBusinessOrgActivity.class);
        assertEquals("Kai Labs", join.getIntent().getStringExtra(JoinBusinessOrgActivity.orgNameKey));
        CoreTestSupport.tap(join, "Join Now");
        // Join Now succeeded only if the session's org id is now the org Kai created.
        assertEquals(org, AppSession.getInstance().getOrgId());
        // Both extra devices are cleaned up only when every assertion before has passed.
        kai.cleanup();
        zed.cleanup();
    }

    @Test
    public void linkOfAnotherUsersRoomThatIsNotStartedOpensItsWaitingRoom() {
        // Ben's room is never joined by anyone, so it is not started when Bea opens its link.
        app.config.SdkService ben = CoreTestSupport.otherDevice("ben.room@example.org");
        String room = CoreTestSupport.send(ben, null, "CREATE_PERSONAL_ROOM").getData().getString("meet_key");
        CoreTestSupport.signUp("Bea", "garden42");
        // The room's meet_key from the creation response travels as the sessioncode parameter.
        openLink("sessioncode=" + room);
        WaitingRoomActivity waiting = CoreTestSupport.follow(WaitingRoomActivity.class);
        // The waiting room must show the waiting message string among its texts.
        assertTrue(CoreTestSupport.texts(waiting.getWindow().getDecorView())
                .contains(waiting.getString(R.string.waiting_room_message)));
    }

    @Test
    public void linkOfARoomWhereSomeoneWaitsAlreadyLetsTheUserKnockToo() {
        app.config.SdkService ben = CoreTestSupport.otherDevice("Ben", "garden42");
        app.config.SdkService cal = CoreTestSupport.otherDevice("Cal", "garden42");
        app.config.sdk.protocol.ResponseData created = CoreTestSupport.send(ben, null, "CREATE_PERSONAL_ROOM").getData();
        String room = created.getString("meet_key");
        // Cal joins before Bea does, so someone is already waiting when her link is opened.
        CoreTestSupport.send(cal, null, "JOIN_MEET", "meet_key", room);
        CoreTestSupport.signUp("Bea", "garden42");
        openLink("sessioncode=" + room);
        CoreTestSupport.follow(WaitingRoomActivity.class);
        // Read from Ben's device on the room's board, using the board_id from the creation
        // response. Two roster entries are expected once Bea has reached the waiting room.
        assertEquals(2, CoreTestSupport.send(ben, created.getString("board_id"), "RETRIEVE_LIST", "property", "rosters").getData()
                .getList("rosters").size());
        ben.cleanup();
        cal.cleanup();
    }
}
