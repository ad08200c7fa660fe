package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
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

    /** The code the core stand-in "mailed" to the address (its mail folder is in the core's data folder). */
    public static String mailedCode(String email) throws Exception {
        String name = email.toLowerCase(Locale.US) + ".txt";
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(cacheDir().getParentFile().toPath())) {
            return new String(Files.readAllBytes(files.filter(f -> f.getFileName().toString().equals(name))
                    .findFirst().get()), StandardCharsets.UTF_8).trim();
        }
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

    /** Opens the binder's screen as the timeline does (BinderActivity with its "UserBinderVO"). */
    public static BinderActivity openBinder(String binderId) {
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(UserBinderUtils.getUserBinder(binderId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class)
                .putExtra("UserBinderVO", Parcels.wrap(vo));
        BinderActivity activity = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A second device: its own core client on the same (stand-in) server, signed in as a new account. */
    public static SdkService otherDevice(String firstName, String password) {
        return device(firstName.toLowerCase(Locale.US) + System.nanoTime() + "@example.com", firstName, "Test", password);
    }

    /** Another person's device on the same core, signed up as Ada Lind with the given email. */
    public static SdkService otherDevice(String email) {
        return device(email, "Ada", "Lind", "ringtone7");
    }

    private static SdkService device(String email, String firstName, String lastName, String password) {
        SdkService other = new app.sdk.impl.BinderSdkImpl();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = new File(cacheDir(), firstName + System.nanoTime()).getPath();
        other.init(RuntimeEnvironment.getApplication(), config);
        idle();
        send(other, null, "REGISTER", "email", email, "first_name", firstName, "last_name", lastName, "passcode", password);
        return other;
    }

    /** Opens the launcher (SplashActivity) as the host does, then the home screen it starts for the signed-in user. */
    public static com.belrazo.binder.ui.home.MainActivity openHome() {
        android.app.Activity splash = org.robolectric.Robolectric.buildActivity(
                com.belrazo.binder.ui.splash.SplashActivity.class).setup().get();
        idle();
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        com.belrazo.binder.ui.home.MainActivity home = org.robolectric.Robolectric.buildActivity(
                com.belrazo.binder.ui.home.MainActivity.class, next).setup().get();
        idle();
        return home;
    }

    /** The home screen's More tab (SettingsFragment's list of rows), shown. */
    public static android.widget.ListView moreTab(com.belrazo.binder.ui.home.MainActivity home) {
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(4);
        idle();
        return rowList(home.getWindow().getDecorView());
    }

    private static android.widget.ListView rowList(android.view.View view) {
        if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getCount() > 1
                && ((android.widget.ListView) view).getItemAtPosition(1) instanceof com.belrazo.binder.botlist.CheckableItem) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = rowList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (work that other threads post, such as list filters). */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown text views under the view. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Registers a new account (it is signed in afterwards) and returns its email address. */
    public static String signUp(String firstName, String password) {
        String email = firstName.toLowerCase(Locale.US) + System.nanoTime() + "@example.com";
        send("REGISTER", "email", email, "first_name", firstName, "last_name", "Test", "passcode", password);
        return email;
    }

    /** Taps the shown view with the text on the screen as a finger does (its clickable parent, or its list row). */
    public static void tap(Activity screen, String text) {
        View v = shown(screen.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("nothing on the screen says " + text);
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        idle();
    }

    /** The shown view whose text is the text, or null. */
    public static View shown(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the activity of the type the app started last, as the host does. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) throw new AssertionError("no " + type.getSimpleName() + " started");
        } while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()));
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return screen;
    }
}
