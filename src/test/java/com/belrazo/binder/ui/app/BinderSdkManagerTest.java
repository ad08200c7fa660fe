/*
 * Exercises BinderSdkManager in two ways. The start helper runs the setup steps in a fixed order:
 * resource cache context, application, data folder, three providers, restore from the stored
 * application, then the internal SDK start. The first test checks that this leaves the manager
 * initialized but inactive until a registration completes. The second writes a crash report
 * through the ACRA log sender and waits for a copy of it to appear in the data folder after a
 * start with Wi-Fi connected.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.recurrence.RecurrenceParser;

import com.belrazo.binder.ConfigProviderFactory;
import com.belrazo.binder.LogSenderFactory;
import com.belrazo.binder.VersionInfoProvider;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.SdkProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The SDK manager starts the core as the application does, a sign-up makes the core active;
 * a crash report written by the ACRA sender is copied for upload at the next core start on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderSdkManagerTest {

    /**
     * Set by the registration callback; it stays false if registration fails, and the assertion
     * then reports it.
     */
    private boolean done;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call configures the singleton before initInternalSdk, and the final idle lets work
     * posted to the main looper during startup run before callers assert.
     */
    private static BinderSdkManager start(Application app) {
        BooleanResourceCache.getInstance().setContext(app);
        BinderSdkManager manager = BinderSdkManager.getInstance();
        manager.setApplication(app);
        manager.setupDataFolder(app);
        manager.setBizServerFactory(new ConfigProviderFactory());
        manager.setAppConfig(new VersionInfoProvider());
        manager.setRecurrenceProvider(new RecurrenceParser());
        manager.initializeFromStoredApplication();
        manager.initInternalSdk();
        idle();
        return manager;
    }

    @Test
    public void coreStartsAndASignUpMakesItActive() {
        Application app = RuntimeEnvironment.getApplication();
        start(app);
        assertTrue(BinderSdkManager.isInitialized());
        // Before any account exists, the core is initialized but not yet active.
        assertFalse(BinderSdkManager.isCoreSdkActive());

        new LoginService().register("cleo" + System.nanoTime() + "@example.com", null, "Cleo", "Park",
                "garden42", "UTC", new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        done = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        idle();
        assertTrue(done);
        assertTrue(BinderSdkManager.isCoreSdkActive());
        // After registration, the manager's user id is expected to equal the SDK service's
        // getSdkVersion value.
        assertEquals(SdkProvider.getSdkService().getSdkVersion(), BinderSdkManager.getUserId());
    }

    @Test
    public void lastCrashIsCopiedForUploadOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the application and the data folder are set here, so the ACRA sender has a folder
        // to write into before the core is started.
        BinderSdkManager.getInstance().setApplication(app);
        BinderSdkManager.getInstance().setupDataFolder(app);
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        // The sender is created with a null second argument, and it writes the report's stack
        // trace to lastcrash.exception in the app data folder, as the next assertion checks.
        new LogSenderFactory().create(app, null).send(app, report);
        File crash = new File(BinderSdkManager.getInstance().getAppDataFolder(), "lastcrash.exception");
        assertTrue(new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8).contains("boom"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric now reports a connected Wi-Fi network, the condition under which the crash
        // copy is made at start.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(app);
        File copy = null;
        // The copy may appear later, so this polls up to 50 times at 100 ms, about five seconds,
        // and accepts the result only when exactly one file matches.
        for (int i = 0; i < 50 && copy == null; i++) {
            File[] found = new File(BinderSdkManager.getDataFolderPath()).listFiles(
                    (dir, name) -> name.startsWith("android.xeshare.6.0.47.crash.") && name.endsWith(".exception"));
            if (found != null && found.length == 1) {
                copy = found[0];
            } else {
                Thread.sleep(100);
                idle();
            }
        }
        assertNotNull(copy);
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("boom"));
    }
}
