package app.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Requests go through BinderSdkImpl and the native core (stubs) into the server's store and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderSdkImplTest {

    private final List<Response> replies = new ArrayList<>();

    private void send(SdkService sdk, String type, String... params) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        sdk.requestAsync(req, (response, tag) -> replies.add(response));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Response last() {
        return replies.get(replies.size() - 1);
    }

    /** A user signs up, logs out, is refused with a wrong password and logs in with the stored one. */
    @Test
    public void logInChecksTheStoredPassword() {
        BinderSdkImpl sdk = new BinderSdkImpl();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        sdk.init(RuntimeEnvironment.getApplication(), config);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sdk.isReady());

        String email = "ann" + System.nanoTime() + "@example.com";
        send(sdk, "REGISTER", "email", email, "first_name", "Ann", "last_name", "Lee", "passcode", "garden42",
                "timezone", "UTC");
        assertTrue(last().isSuccess());
        String userId = sdk.getSdkVersion();
        assertEquals("Ann Lee", sdk.buildQuery(userId, "", "name"));

        send(sdk, "LOGOUT");
        assertNull(sdk.getSdkVersion());

        send(sdk, "LOGIN", "type", "email", "email", email, "password", "garden43");
        assertTrue(last().isError());
        assertEquals(401, last().getErrorCode());
        assertNull(sdk.getSdkVersion());

        send(sdk, "LOGIN", "type", "email", "email", email, "password", "garden42");
        assertTrue(last().isSuccess());
        assertTrue(sdk.isReady());
        assertEquals(userId, sdk.getSdkVersion());
        assertEquals(email, sdk.buildQuery(userId, "", "email"));
        sdk.cleanup();
    }
}
