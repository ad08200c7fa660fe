/*
 * Drives the app's screens in Robolectric from a starting intent, built from system properties or
 * taken from the launcher. It opens that activity, prints what it shows, saves a screenshot, then
 * follows the next activity that was started, up to five screens. activityClass turns each intent
 * into a class to build, print walks the visible view tree, and save draws the root view into a
 * PNG.
 */
package com.belrazo.binder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (README, "Start"), not a test: the build runs it only by name. Robolectric creates the
 * manifest's Application, this opens the launcher activity (or the intent given by -Dstart.component,
 * -Dstart.action, -Dstart.data, -Dstart.extras=name=value;...), follows the activities it starts, and for
 * each prints the texts on the screen and saves a PNG (-Dstart.png, default target/start-N.png). As the host, it
 * tells Robolectric's media player of the app's raw sounds first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException, IllegalAccessException {
        Application app = RuntimeEnvironment.getApplication();
        // the host's media: Robolectric's player knows the app's raw sounds (an outgoing call's ring-back) once told
        for (java.lang.reflect.Field raw : R.raw.class.getFields()) {
            // Each R.raw field's int is a resource id. It is registered as an android.resource URI
            // with an empty MediaInfo, because Robolectric's ShadowMediaPlayer rejects data
            // sources it has not been told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                    + raw.getInt(null)), new ShadowMediaPlayer.MediaInfo());
        }
        Intent intent = intent(app);
        // The loop ends after five screens or when no further activity was started.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = activityClass(app, intent);
            System.out.println("== screen " + screen + ": " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            print(root);
            // With no start.png property, screen 2 is saved as target/start-2.png.
            save(root, new File(System.getProperty("start.png", "target/start") + "-" + screen + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            // An activity started through the application context is recorded on the application's
            // shadow rather than the activity's, so both are checked.
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static Intent intent(Application app) {
        String component = System.getProperty("start.component");
        String action = System.getProperty("start.action");
        Intent intent;
        // The launcher intent is used only when neither start.component nor start.action is set.
        // start.component alone gives an intent with a null action.
        if (component == null && action == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
        } else {
            intent = new Intent(action);
            if (component != null) {
                intent.setComponent(new ComponentName(app.getPackageName(), component));
            }
        }
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        String extras = System.getProperty("start.extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(";")) {
                // Each pair must hold "=": without one, eq is -1 and substring throws. Example:
                // "mode=x;flag=true" puts the string "x" and the boolean true.
                int eq = pair.indexOf('=');
                String name = pair.substring(0, eq), value = pair.substring(eq + 1);
                // Only exact lowercase true and false become booleans, so "True" stays a string.
                if ("true".equals(value) || "false".equals(value)) {
                    intent.putExtra(name, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(name, value);
                }
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved through the package manager to find the activity it
            // would open.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            // The class is loaded through StartApp's own class loader, and its static
            // initialization waits until the activity is built.
            return (Class<? extends Activity>) Class.forName(component.getClassName(), false,
                    StartApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + component.getClassName(), e);
        }
    }

    /** The texts a user sees: shown text views, and the hints of empty fields. */
    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws IOException {
        // Width and height are at least 1 because createBitmap rejects zero sizes, which a view
        // that was never laid out would give.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screenshot " + file + ")");
    }
}
