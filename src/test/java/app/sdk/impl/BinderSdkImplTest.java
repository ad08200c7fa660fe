/*
 * Each test starts the core through startCore, then drives it through app classes such as
 * LoginService and UserBoard or through raw Requests sent with requestAsync. Callbacks only run
 * when the main looper is idled, so every helper idles before it reads the stored result. The done
 * and reply fields carry those results from the callbacks back to the test.
 */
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

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.DbPassKeyChain;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests go from the app's classes through BinderSdkImpl and the native core (stubs/native, a JNI
 * library) into the core stand-in's server, and come back as replies and property reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderSdkImplTest {

    private SdkService sdk;
    private boolean done;
    private Response reply;

    private final Callback<Void> callback = new Callback<Void>() {
        @Override
        public void onCompleted(Void data) {
            // Only success sets done, and onError does nothing, so a failed registration shows up
            // as the assertTrue(done) in signUp failing.
            done = true;
        }

        @Override
        public void onError(int errorCode, String message) {
        }
    };

    @Before
    public void startCore() {
        sdk = SdkProvider.getSdkService();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // The key chain store is set before init.
        sdk.setKeyChainStore(new DbPassKeyChain(RuntimeEnvironment.getApplication()));
        sdk.init(RuntimeEnvironment.getApplication(), config);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String signUp(String first) {
        // nanoTime keeps the addresses of repeated sign-ups distinct.
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        new LoginService().register(email, null, first, "Lee", "garden42", "UTC", callback);
        idle();
        assertTrue(done);
        return email;
    }

    private Response send(String type, String... params) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        // params are read as name, value pairs, so ("name", "Garden plans") adds one parameter; an
        // odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        // The lambda stores the response in the field, and the looper is idled before the field is
        // read. The field is not cleared between sends.
        sdk.requestAsync(req, (response, tag) -> reply = response);
        idle();
        return reply;
    }

    /**
     * Sign-up reports the user online through the user-state subscription; the user stays signed in
     * across a core restart (the core's database password kept in DbPassKeyChain), and a log-out too.
     */
    @Test
    public void signInSurvivesACoreRestart() {
        assertFalse(sdk.isReady());
        signUp("Ann");
        String userId = sdk.getSdkVersion();
        assertTrue(sdk.isReady());
        assertEquals("Ann Lee", sdk.buildQuery(userId, "", "name"));

        // cleanup followed by a second startCore stands for a restart on the same cache path, and
        // getSdkVersion must return the same value as before it.
        sdk.cleanup();
        startCore();
        assertEquals(userId, sdk.getSdkVersion());

        // After LOGOUT the value is null, and it stays null after another restart, so the
        // signed-out state is kept as well.
        send("LOGOUT");
        assertNull(sdk.getSdkVersion());
        sdk.cleanup();
        startCore();
        assertNull(sdk.getSdkVersion());
    }

    /** A binder that CREATE_BOARD made is read through the UserBoard entity: name, owner, members. */
    @Test
    public void createdBinderReadsThroughItsEntity() {
        signUp("Bea");
        String userBoardId = send("CREATE_BOARD", "name", "Garden plans").getData().getString("id");

        // The entity is built from getSdkVersion's value and the id in CREATE_BOARD's reply data.
        UserBoard binder = new UserBoard(sdk.getSdkVersion(), userBoardId);
        assertEquals("Garden plans", binder.getName());
        assertTrue(binder.isOwner());
        assertEquals(1, binder.getTotalMembers());
        List<BoardUser> members = binder.getMembers();
        assertEquals(1, members.size());
        assertEquals("Bea Lee", members.get(0).getName());
    }
}
