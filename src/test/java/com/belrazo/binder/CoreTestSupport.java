package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/** Starts the app's SdkService on the core stand-in for a test and makes the accounts it needs. */
public final class CoreTestSupport {
    private CoreTestSupport() {}

    public static SdkService start() {
        SdkService sdk = SdkProvider.getSdk();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = cacheDir().getPath();
        sdk.init(RuntimeEnvironment.getApplication(), config);
        idle();
        return sdk;
    }

    /** Starts the app's own way (BinderSdkManager sets up and starts the SDK on the core stand-in). */
    public static void startApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.belrazo.binder.config.BooleanResourceCache.getInstance().setContext(app);
        com.belrazo.binder.ui.app.BinderSdkManager manager = com.belrazo.binder.ui.app.BinderSdkManager.getInstance();
        manager.setApplication(app);
        manager.setupDataFolder(app);
        manager.setBizServerFactory(new ConfigProviderFactory());
        manager.setAppConfig(new VersionInfoProvider());
        manager.initializeFromStoredApplication();
        manager.initInternalSdk();
        idle();
    }

    public static void stop() {
        AppSession.getInstance().release();
        SdkProvider.getSdk().cleanup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File cacheDir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** The code the core stand-in "mailed" to the address. */
    public static String mailedCode(String email) throws Exception {
        File f = new File(new File(cacheDir(), "mail"), email.toLowerCase(Locale.US) + ".txt");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    /** Sends a request and waits for its reply. */
    public static Response send(String type, String... params) {
        return send(SdkProvider.getSdk(), null, type, params);
    }

    /** Sends a request on the object from the given device and waits for its reply. */
    public static Response send(SdkService sdk, String objectId, String type, String... params) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        Response[] reply = new Response[1];
        sdk.requestAsync(req, (response, tag) -> reply[0] = response);
        idle();
        return reply[0];
    }

    /** Another person's device on the same core, signed up as Ada Lind with the given email. */
    public static SdkService otherDevice(String email) {
        SdkService other = new app.sdk.impl.BinderSdkImpl();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = new File(cacheDir(), "other").getPath();
        other.init(RuntimeEnvironment.getApplication(), config);
        idle();
        send(other, null, "REGISTER", "email", email, "first_name", "Ada", "last_name", "Lind", "passcode", "ringtone7");
        return other;
    }

    /** Registers a new account (it is signed in afterwards) and returns its email address. */
    public static String signUp(String firstName, String password) {
        String email = firstName.toLowerCase(Locale.US) + System.nanoTime() + "@example.com";
        send("REGISTER", "email", email, "first_name", firstName, "last_name", "Test", "passcode", password);
        return email;
    }
}
