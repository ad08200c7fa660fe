package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.sdk.impl.BinderSdkImpl;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A colleague's PBX call reaches the signed-in user (the core puts it in their call log) and the ringing
 * screen shows the caller's name, the ringing status and Decline; reject declines the call on both sides' call logs
 * and the Call tab's Recents (home screen from the launcher) lists it; the next call, accepted, joins the caller's
 * meet and opens the call's screen, which names the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {

    private SdkService other;
    private String meetKey;

    @Test
    public void incomingCallRingsRejectDeclinesAcceptJoins() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CoreTestSupport.signUp("Pia", "ringtone7");
        String orgId = CoreTestSupport.send("CREATE_GROUP", "name", "Acme").getData().getString("org_id");
        // the caller signs up on another device; Pia's org phone system gives Pia 101, Ada 102
        other = new BinderSdkImpl();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = new File(CoreTestSupport.cacheDir(), "other").getPath();
        other.init(RuntimeEnvironment.getApplication(), config);
        String ada = "ada" + System.nanoTime() + "@example.com";
        send(other, null, "REGISTER", "email", ada, "first_name", "Ada", "last_name", "Lind", "passcode", "ringtone7");
        send(SdkProvider.getSdk(), orgId, "GROUP_ADD_MEMBER", "email", ada);
        send(SdkProvider.getSdk(), orgId, "CREATE_PHONE_SYSTEM", "domain", "sip.example.com");

        String declined = call();
        IncomingCallActivity screen = ringingScreen();
        screen.findViewById(R.id.dialpad_floating_action_button).performClick();
        CoreTestSupport.idle();
        assertTrue(screen.isFinishing());
        assertEquals(CallState.DECLINED, ((Call) screen.getIntent().getParcelableExtra("call_item")).getState());
        assertEquals(CallState.DECLINED.getCode(), other.getPropertyIntValue(other.getSdkVersion(), declined, "status"));
        // the home screen's Call tab (from the launcher) lists the call under Recents
        MainActivity home = CoreTestSupport.openHome();
        TabLayout tabs = home.findViewById(R.id.bottom_bar);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Call".contentEquals(tabs.getTabAt(i).getContentDescription())) {
                tabs.getTabAt(i).select();
            }
        }
        CoreTestSupport.idle();
        ListView recents = home.findViewById(R.id.calllog_list);
        assertEquals(1, recents.getAdapter().getCount());

        String accepted = call();
        screen = ringingScreen();
        screen.findViewById(R.id.dialpad_floating_action_button2).performClick();
        CoreTestSupport.idle();
        // the call's screen names the caller
        LiveMeetActivity callScreen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        assertTrue(CoreTestSupport.shown(callScreen.getWindow().getDecorView(), "Ada Lind") != null);
        assertEquals(CallState.CONNECTED, ((Call) screen.getIntent().getParcelableExtra("call_item")).getState());
        assertEquals(CallState.CONNECTED.getCode(), other.getPropertyIntValue(other.getSdkVersion(), accepted, "status"));
        assertEquals("Ada's call", MeetManager.getInstance().getMeetTitle());

        // Ada's app, the host, ends its meet; the meet SDK stand-in sends no session events, so the end is told
        // here as MeetManager tells it (the call session and the call screen's session let go)
        send(other, null, "END_MEET", "meet_key", meetKey);
        MeetManager.getInstance().release();
        MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(257));
        other.cleanup();
    }

    /**
     * Ada's app calls Pia's extension from a meet it starts, as app.calls.CallManager.startPBXCall does (its
     * last meet ended, as the app ends it when a call is declined); answers the caller's call log id.
     */
    private String call() {
        if (meetKey != null) send(other, null, "END_MEET", "meet_key", meetKey);
        meetKey = send(other, null, "START_MEET", "topic", "Ada's call").getData().getString("meet_key");
        return send(other, null, "USER_CREATE_CALL_LOG", "status", "100", "type", "10", "client_type", "10",
                "session_key", meetKey, "peer_sip_address", "\"Pia\" <sip:101@sip.example.com>").getData().getString("id");
    }

    private IncomingCallActivity ringingScreen() {
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();
        assertEquals("Ada Lind", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals(screen.getString(R.string.Incoming_call), ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(screen.getString(R.string.Decline), ((TextView) screen.findViewById(R.id.tv_decline)).getText().toString());
        return screen;
    }

    private static Response send(SdkService sdk, String objectId, String type, String... params) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        Response[] reply = new Response[1];
        sdk.requestAsync(req, (response, tag) -> reply[0] = response);
        CoreTestSupport.idle();
        return reply[0];
    }
}
