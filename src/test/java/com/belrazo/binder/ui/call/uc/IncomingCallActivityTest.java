package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.SdkProvider;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * M7: a colleague's PBX call reaches the signed-in user (the core puts it in their call log), the ringing
 * screen shows the caller's name, and reject declines the call on both sides' call logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingCallActivityTest {

    @Test
    public void incomingCallRingsAndRejectDeclinesIt() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Pia", "ringtone7");
        String orgId = CoreTestSupport.send("CREATE_GROUP", "name", "Acme").getData().getString("org_id");

        // the caller signs up on another device; Pia's org phone system gives Pia 101, Ada 102
        SdkService other = new BinderSdkImpl();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = new File(CoreTestSupport.cacheDir(), "other").getPath();
        other.init(RuntimeEnvironment.getApplication(), config);
        String ada = "ada" + System.nanoTime() + "@example.com";
        send(other, null, "REGISTER", "email", ada, "first_name", "Ada", "last_name", "Lind", "passcode", "ringtone7");
        send(SdkProvider.getSdk(), orgId, "GROUP_ADD_MEMBER", "email", ada);
        send(SdkProvider.getSdk(), orgId, "CREATE_PHONE_SYSTEM", "domain", "sip.example.com");

        // Ada's app dials Pia's extension (101) as app.calls.CallManager.startPBXCall does
        String logId = send(other, null, "USER_CREATE_CALL_LOG", "status", "100", "type", "10", "client_type", "10",
                "peer_sip_address", "\"Pia\" <sip:101@sip.example.com>").getData().getString("id");

        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class, ringing)
                .setup();
        assertEquals("Ada Lind", ((TextView) screen.get().findViewById(R.id.tv_caller_name)).getText().toString());

        screen.get().findViewById(R.id.dialpad_floating_action_button).performClick();
        CoreTestSupport.idle();
        assertTrue(screen.get().isFinishing());
        Call call = ringing.getParcelableExtra("call_item");
        assertEquals(CallState.DECLINED, call.getState());
        assertEquals(CallState.DECLINED.getCode(), other.countEntries(other.getSdkVersion(), logId, "status"));
        other.cleanup();
        CoreTestSupport.stop();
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
