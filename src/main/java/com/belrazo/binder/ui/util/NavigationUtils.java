/*
 * Three groups of static helpers. Starters build intents: buildIntent packs a fragment for a
 * container activity, and start adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
 * Fragment helpers work on the current FragmentActivity's support FragmentManager. Wrappers open
 * outside apps through intents and fall back to a toast when no app can handle them. Most
 * overloads funnel into one widest method, so extras and flags are set in one place. lastToast is
 * the only shared state, and each new toast cancels the one before it.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;

/**
 * Opens screens and fragments, shows toasts and converts sizes. A fragment opened in a container
 * activity travels in the intent: its class name under EXTRA_FRAGMENT, its arguments under
 * EXTRA_ARGS and its tag under EXTRA_TAG.
 */
public final class NavigationUtils {
    /**
     * Keys under which buildIntent stores the fragment's class name, its argument bundle and its
     * tag; the hosting activity has to read these same keys.
     */
    public static final String EXTRA_FRAGMENT = "fragment_class";
    public static final String EXTRA_ARGS = "fragment_args";
    public static final String EXTRA_TAG = "fragment_tag";

    /**
     * The last toast shown, kept so the next showToast or dismissToast can cancel it.
     */
    private static Toast lastToast;

    private NavigationUtils() {
    }

    /**
     * The screen's size in pixels.
     */
    public static final class ScreenSize {
        public final int width;
        public final int height;

        /**
         * Package-private: instances come from getScreenSize.
         */
        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    // ---- activities ----

    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            // The extras are copied into the intent's own extras, not nested under a key.
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    public static void startFragment(Context context, Class<?> activityClass, Class<? extends Fragment> fragmentClass,
                                     Bundle args) {
        // Passes the class by name, with no tag and no singleTop flag.
        startFragment(context, activityClass, fragmentClass.getName(), args, null, false);
    }

    public static void startFragment(Context context, Class<?> activityClass, String fragmentClass, Bundle args) {
        startFragment(context, activityClass, fragmentClass, args, null, false);
    }

    public static void startFragment(Context context, Class<?> activityClass, String fragmentClass, Bundle args,
                                     String tag) {
        startFragment(context, activityClass, fragmentClass, args, tag, false);
    }

    public static void startFragment(Context context, Class<?> activityClass, String fragmentClass, Bundle args,
                                     boolean singleTop) {
        startFragment(context, activityClass, fragmentClass, args, null, singleTop);
    }

    /**
     * Opens activityClass hosting fragmentClass with args under tag. Without a fragment class the
     * activity gets args as its extras. singleTop brings an open instance of the activity back
     * instead of stacking a new one.
     */
    public static void startFragment(Context context, Class<?> activityClass, String fragmentClass, Bundle args,
                                     String tag, boolean singleTop) {
        Intent intent = buildIntent(context, activityClass, fragmentClass, args, tag);
        if (singleTop) {
            // With CLEAR_TOP and SINGLE_TOP, an instance of the activity already in the task has
            // the activities above it closed and receives the intent in onNewIntent instead of
            // being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        start(context, intent);
    }

    public static void startFragmentForResult(Activity activity, Fragment caller, int requestCode,
                                              Class<?> activityClass, String fragmentClass, Bundle args) {
        startFragmentForResult(activity, caller, requestCode, activityClass, fragmentClass, args, null);
    }

    /**
     * Like startFragment, with the result going to caller, or to the activity when caller is
     * null.
     */
    public static void startFragmentForResult(Activity activity, Fragment caller, int requestCode,
                                              Class<?> activityClass, String fragmentClass, Bundle args,
                                              String tag) {
        // No NEW_TASK flag is needed here, because the intent is always started from an activity
        // or a fragment.
        Intent intent = buildIntent(activity, activityClass, fragmentClass, args, tag);
        if (caller != null) {
            // Started through the fragment, so the result comes back to that fragment's
            // onActivityResult with this requestCode.
            caller.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startFragmentForResult(Activity activity, Fragment caller, int requestCode,
                                              Class<?> activityClass, Class<? extends Fragment> fragmentClass,
                                              Bundle args) {
        startFragmentForResult(activity, caller, requestCode, activityClass, fragmentClass.getName(), args, null);
    }

    /**
     * The result goes to the activity.
     */
    public static void startFragmentForResult(Activity activity, Class<?> activityClass, String fragmentClass,
                                              Bundle args, int requestCode) {
        // No calling fragment and no tag, so the result goes to the activity.
        startFragmentForResult(activity, null, requestCode, activityClass, fragmentClass, args, null);
    }

    public static void startFragmentForResult(Activity activity, int requestCode, Class<?> activityClass,
                                              Class<? extends Fragment> fragmentClass, Bundle args, String tag) {
        startFragmentForResult(activity, null, requestCode, activityClass, fragmentClass.getName(), args, tag);
    }

    private static Intent buildIntent(Context context, Class<?> activityClass, String fragmentClass, Bundle args,
                                      String tag) {
        Intent intent = new Intent(context, activityClass);
        if (fragmentClass != null) {
            intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
            if (args != null) {
                // The arguments are nested as one bundle, so they stay apart from the intent's
                // other extras.
                intent.putExtra(EXTRA_ARGS, args);
            }
            if (tag != null) {
                intent.putExtra(EXTRA_TAG, tag);
            }
        } else if (args != null) {
            // With no fragment to host, the arguments become the activity's own extras.
            intent.putExtras(args);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void finishWithResult(Activity activity, int resultCode, Intent data) {
        if (activity != null) {
            // The result is set before finish, so it is in place when the finishing activity hands
            // it back.
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    // ---- fragments in the current activity ----

    public static void showFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack) {
        // Animation ids of 0 mean no custom animation is set.
        showFragment(activity, fragment, args, 0, 0, addToBackStack, null);
    }

    public static void showFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack,
                                    String tag) {
        showFragment(activity, fragment, args, 0, 0, addToBackStack, tag);
    }

    /**
     * The fragment finds requestCode in its arguments under "request_code".
     */
    public static void showFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack,
                                    int requestCode) {
        // When a bundle is given, the code is written into the caller's own bundle, not a copy.
        Bundle withCode = args != null ? args : new Bundle();
        withCode.putInt("request_code", requestCode);
        showFragment(activity, fragment, withCode, 0, 0, addToBackStack, null);
    }

    public static void showFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args,
                                    boolean addToBackStack) {
        showFragment(activity, fragmentClass, args, addToBackStack, null);
    }

    public static void showFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args,
                                    boolean addToBackStack, String tag) {
        // Fragment.instantiate builds the fragment by class name, so the class needs a public
        // no-argument constructor.
        showFragment(activity, Fragment.instantiate(activity, fragmentClass.getName()), args, 0, 0,
                addToBackStack, tag);
    }

    public static void showFragment(Activity activity, Fragment fragment, Bundle args, int animIn, int animOut,
                                    String tag) {
        // This overload always adds the fragment to the back stack.
        showFragment(activity, fragment, args, animIn, animOut, true, tag);
    }

    /**
     * Puts fragment in the activity's layout_stack, or its whole content when it has none. Put on the
     * back stack, it is pushed over the shown fragment, which is hidden and keeps its view for Back;
     * otherwise it takes that fragment's place.
     */
    private static void showFragment(Activity activity, Fragment fragment, Bundle args, int animIn, int animOut,
                                     boolean addToBackStack, String tag) {
        // Silently does nothing when the activity has no support FragmentManager or no fragment is
        // given.
        if (!(activity instanceof FragmentActivity) || fragment == null) {
            return;
        }
        if (args != null) {
            // Arguments are set before the transaction that adds the fragment.
            fragment.setArguments(args);
        }
        // Falls back to the activity's whole content view when its layout has no layout_stack.
        int container = activity.findViewById(R.id.layout_stack) != null ? R.id.layout_stack : android.R.id.content;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animIn != 0 || animOut != 0) {
            // The arguments are enter, exit, pop enter and pop exit, so animIn plays as the
            // fragment comes in and animOut plays as it is popped; the fragment it covers or
            // uncovers does not animate.
            ft.setCustomAnimations(animIn, 0, 0, animOut);
        }
        Fragment shown = fm.findFragmentById(container);
        if (addToBackStack && shown != null) {
            // hide plus add keeps the covered fragment and its view alive, so popping shows it
            // again without rebuilding it.
            ft.hide(shown).add(container, fragment, tag);
        } else {
            // Without the back stack, or with nothing shown yet, replace removes any fragment in
            // the container.
            ft.replace(container, fragment, tag);
        }
        if (addToBackStack) {
            // The tag also names the back-stack entry.
            ft.addToBackStack(tag);
        }
        // Allowing state loss avoids an exception when the commit happens after the activity saved
        // its state, at the cost of the change possibly being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Pops the top fragment, or closes the activity when it is the last one.
     */
    public static void goBack(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            finishActivity(activity);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // With two or more entries the top one is popped; with one or none the activity finishes
        // instead. For example, a count of 2 drops to 1, and a count of 1 closes the screen.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Pops every fragment above the first one.
     */
    public static void popToRoot(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                // Flag 0 pops everything above the first entry but keeps that entry, so 3 entries
                // become 1.
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
            }
        }
    }

    // ---- outside apps ----

    public static void openUrl(Context context, String url) {
        if (url != null) {
            // No MIME type is given, so the system picks a handler from the URI alone.
            view(context, Uri.parse(url), null);
        }
    }

    public static void openUrl(Context context, java.net.URL url) {
        if (url != null) {
            openUrl(context, url.toString());
        }
    }

    public static void playVideo(Context context, String url) {
        // Uri.parse turns the string into a URI before it goes to the audio or video viewer.
        playVideo(context, Uri.parse(url));
    }

    public static void playVideo(Context context, Uri uri) {
        view(context, uri, "video/*");
    }

    public static void playRecording(Context context, String url) {
        playRecording(context, Uri.parse(url));
    }

    public static void playRecording(Context context, Uri uri) {
        view(context, uri, "audio/*");
    }

    private static void view(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null) {
            intent.setDataAndType(uri, type);
        } else {
            intent.setData(uri);
        }
        // Lets the receiving app read content URIs that this app can read; for plain web addresses
        // it has no effect.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // start adds NEW_TASK when the context is not an activity, before the launch can fail.
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.No_app_to_open);
        }
    }

    /** Brings the running meet's screen back to the front. */
    public static void returnToMeet() {
        // The application context is used, so this can be called from anywhere without an
        // activity.
        ActivityLauncher.openMeeting(BinderSdkManager.getAppContext(), null);
    }

    public static void sendEmail(Context context) {
        // A mailto URI with no address opens a blank message in the mail app.
        view(context, Uri.parse("mailto:"), null);
    }

    public static void showContacts(Context context) {
        view(context, ContactsContract.Contacts.CONTENT_URI, null);
    }

    public static void navigateToCallSettings(Context context) {
        try {
            // ACTION_SHOW_CALL_SETTINGS opens the system's call settings screen; a toast is shown
            // when nothing handles it.
            start(context, new Intent(TelecomManager.ACTION_SHOW_CALL_SETTINGS));
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.No_app_to_open);
        }
    }

    /**
     * Shows the image view's picture full size in a dialog; a tap closes it.
     */
    public static void previewImage(Context context, ImageView source) {
        if (source == null || source.getDrawable() == null) {
            return;
        }
        // The dialog is built on the image view's own context, so it attaches to the window that
        // shows the picture.
        Context dialogContext = source.getContext();
        final Dialog dialog = new Dialog(dialogContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(dialogContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A drawable with constant state is copied as a new instance that shares its image, so
        // sizing it for the full-screen view leaves the source's bounds alone; without constant
        // state, the same drawable is shared.
        image.setImageDrawable(source.getDrawable().getConstantState() != null
                ? source.getDrawable().getConstantState().newDrawable() : source.getDrawable());
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission is currently granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- toasts ----

    public static void showToast(Context context, int resId) {
        // The resource id is resolved to styled text before it goes to the text overload.
        showToast(context, context.getText(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        // Canceling the previous toast first keeps quick successive toasts from queuing one after
        // another.
        dismissToast();
        lastToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void dismissToast() {
        if (lastToast != null) {
            lastToast.cancel();
            // Cleared, so a later call does not cancel a toast twice.
            lastToast = null;
        }
    }

    public static void showCallFailure(Context context) {
        // Shows the shared call-failed text through showToast.
        showToast(context, R.string.Call_failed);
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which becomes 8.
        return Math.round(dp * getDensity(context));
    }

    public static float getDensity(Context context) {
        // The display's scale factor relative to 160 dpi, for example 1.5 on a 240 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The pixel size follows the current orientation, so width and height swap when the screen
        // turns.
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }
}
