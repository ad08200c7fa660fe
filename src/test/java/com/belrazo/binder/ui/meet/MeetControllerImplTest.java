/*
 * Drives one meet through two accounts on a single client. The first account starts a meet and
 * releases the manager. The second joins with the saved key, and a MeetControllerImpl is attached
 * to a proxy MeetView that records only lock and meet-ended callbacks into shown. The assertions
 * check that the joined account is not host, that its lock attempt fails and leaves the meet
 * unlocked, and that leaving ends the meet only locally. They then check that the host's END_MEET
 * request reaches this client as a meet-ended callback.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Meet rules: only the host locks the meet (a participant hears it failed); a participant's leaving does not end it;
 * the host's ending it ends it on the participant's device too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetControllerImplTest {

    /**
     * Each recorded callback is stored as its method name plus its first argument, so a whole
     * sequence compares as one list string such as "[onLockFailed 403, onMeetEnded]".
     */
    private final List<String> shown = new ArrayList<>();

    @Test
    public void participantCannotLockAndLeavesAlone() {
        CoreTestSupport.start();
        String mia = CoreTestSupport.signUp("Mia", "meetnow26");
        // A one-element array lets the anonymous callback store the session key that both later
        // joins read.
        final String[] key = new String[1];
        MeetManager meets = MeetManager.getInstance();
        meets.startMeetSession("Mia's Meet", null, new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String sessionKey) {
                key[0] = sessionKey;
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
            }
        });
        CoreTestSupport.idle();
        // The release happens after the start callback has filled key[0] and before the second
        // account signs up and joins with that key.
        meets.release();

        CoreTestSupport.signUp("Leo", "meetnow27");
        meets.joinMeetByKey(key[0], null, null);
        CoreTestSupport.idle();
        MeetControllerImpl presenter = new MeetControllerImpl(null);
        presenter.init(null);
        // The proxy returns null for every MeetView method, which works only for void or reference
        // return types. It records calls named onLock... or onMeetEnded, adding the first argument
        // when there is one.
        presenter.attachView((MeetView) Proxy.newProxyInstance(MeetView.class.getClassLoader(),
                new Class<?>[] {MeetView.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("onLock") || method.getName().equals("onMeetEnded")) {
                        shown.add(method.getName() + (args == null ? "" : " " + args[0]));
                    }
                    return null;
                }));
        assertFalse(presenter.isHost());

        // As a participant, the lock attempt must yield exactly one onLockFailed carrying 403, and
        // the meet must stay unlocked.
        presenter.lockMeet();
        CoreTestSupport.idle();
        assertEquals("[onLockFailed 403]", shown.toString());
        assertFalse(presenter.isMeetLocked());

        // For a participant, endOrLeaveMeet only leaves: the view still gets onMeetEnded and the
        // local meet stops, but the rejoin below shows the meet itself is still running.
        presenter.endOrLeaveMeet();
        CoreTestSupport.idle();
        assertEquals("[onLockFailed 403, onMeetEnded]", shown.toString());
        assertFalse(MeetManager.isMeetInProgress());
        meets.joinMeetByKey(key[0], null, null);
        CoreTestSupport.idle();
        assertTrue("the meet still runs", MeetManager.isMeetInProgress());
        // Clearing the list makes the final assertion see only what the host's END_MEET causes on
        // this client.
        shown.clear();

        // Mia, the host, ends the meet (from her device, here the same client signed in as her)
        CoreTestSupport.send("LOGIN", "type", "email", "email", mia, "password", "meetnow26");
        // Error code 0 means the END_MEET request was accepted; the idle that follows lets the end
        // notice reach the manager and the attached view.
        assertEquals(0, CoreTestSupport.send("END_MEET", "meet_key", key[0]).getErrorCode());
        CoreTestSupport.idle();
        assertFalse("ended on Leo's device", MeetManager.isMeetInProgress());
        assertEquals("[onMeetEnded]", shown.toString());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
