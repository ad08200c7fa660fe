/*
 * Checks the MeetManager session lifecycle against the core run by CoreTestSupport. Starting a
 * meet calls onStarted with a non-empty key, marks a meet in progress and keeps the given title,
 * and leaving ends it. A join with the key "000000000" must end in exactly one onJoinFailed and no
 * onSessionKey. Each callback writes a short string to events, so outcomes are compared as text.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Meet now starts a meet on the core stand-in; joining by a wrong meet id fails with the core's code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetManagerTest {

    /**
     * Callback outcomes in arrival order, for example "started true" when the session key is
     * non-empty.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void meetNowAndWrongId() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Mia", "meetnow26");
        MeetManager meets = MeetManager.getInstance();
        meets.startMeetSession("Mia's Meet", null, new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String sessionKey) {
                events.add("started " + !sessionKey.isEmpty());
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
                events.add("start failed " + errorCode);
            }
        });
        CoreTestSupport.idle();
        assertEquals("[started true]", events.toString());
        assertTrue(MeetManager.isMeetInProgress());
        assertEquals("Mia's Meet", meets.getMeetTitle());

        // Clearing the list here makes the size check after the join count only join callbacks.
        events.clear();
        meets.leaveMeetGracefully(null);
        CoreTestSupport.idle();
        assertFalse(MeetManager.isMeetInProgress());

        meets.joinMeetByKey("000000000", new MeetManager.MeetStateCallback() {
            @Override
            public void onStateChanged(MeetManager.JoinState state) {
            }

            @Override
            public void onSessionKey(String sessionKey) {
                events.add("joined");
            }

            @Override
            public void onJoinFailed(int errorCode, String message) {
                events.add("failed " + errorCode);
            }
        }, null);
        CoreTestSupport.idle();
        // A single entry proves onSessionKey did not also fire; only the "failed " prefix is
        // checked, not the code.
        assertEquals(1, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("failed "));
        CoreTestSupport.stop();
    }
}
