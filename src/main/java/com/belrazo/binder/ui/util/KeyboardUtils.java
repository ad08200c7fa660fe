/*
 * Gathers static helpers the screens call directly: showing and hiding the soft keyboard through
 * InputMethodManager, reading the configuration to tell tablet, two-pane, dark and right-to-left
 * layouts, asking system services for network, audio and process state, formatting sizes and
 * dates, building list adapters and the meet popup, and copying streams into files. No state is
 * kept between calls; each method works on the Context, Activity or View it is given. Several
 * build on one another: shouldFinish and setCaptureMode go through isTwoPane and isTablet, the
 * meet popup undims through setWindowAlpha, and copyRawResource and getImagePath share one copy
 * loop.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Soft keyboard, screen, theme, device-state and small file helpers shared by the screens.
 */
public final class KeyboardUtils {
    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private KeyboardUtils() {
    }

    // ---- soft keyboard ----

    public static void hideKeyboard(View view) {
        if (view != null) {
            // The view's own context is the one whose input method service is asked.
            hideKeyboard(view.getContext(), view);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token picks the window whose keyboard closes; flags 0, unlike
            // HIDE_IMPLICIT_ONLY, hides it even when it was opened explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of whichever view of the activity has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view the decor view's token is used, so the keyboard of the activity's
        // window is still closed.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that has the input
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard after delayMillis, once the view has had time to be laid out.
     */
    public static void showKeyboard(final Context context, final View view, long delayMillis) {
        if (view == null) {
            return;
        }
        // The Runnable runs on the UI thread after delayMillis, and the null check of the context
        // happens only then, inside showKeyboard(context, view).
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, view);
            }
        }, delayMillis);
    }

    public static void toggleKeyboard(Context context, View view) {
        // The context is used before any check, so it must not be null; a null view returns after
        // the service lookup.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        // isActive(view) is read as the keyboard being open for this view; otherwise showKeyboard
        // both focuses the view and shows it.
        if (imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            showKeyboard(context, view);
        }
    }

    /**
     * Sets whether the window brings the keyboard up; false also hides it now.
     */
    public static void setKeyboardVisible(boolean visible, Activity activity) {
        if (activity == null) {
            return;
        }
        // The soft input mode governs the keyboard when the window next gets focus; the explicit
        // hide below covers a keyboard already on screen.
        activity.getWindow().setSoftInputMode(visible
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (!visible) {
            hideKeyboard(activity);
        }
    }

    public static boolean isSoftKeyboardOpen(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether an editor is connected to the input method, taken here
        // as the keyboard being open.
        return imm != null && imm.isAcceptingText();
    }

    // ---- screen and layout ----

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device is a tablet in both
        // orientations: 411 dp is not, 800 dp is. A null context gives false.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isSmallScreen(Context context) {
        // screenWidthDp is the current width, so rotation can change the answer: 320 dp is small,
        // 360 is not.
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }

    /**
     * A list and its details side by side: a tablet held in landscape.
     */
    public static boolean isTwoPane(Context context) {
        // Both conditions are needed: a phone in landscape or a tablet in portrait stays
        // single-pane.
        return isTablet(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Phones stay in portrait; tablets rotate.
     */
    public static boolean shouldLockPortrait(Activity activity) {
        // A null activity makes isTablet false, so this returns true.
        return !isTablet(activity);
    }

    public static boolean shouldUseBlackNavigationBar(Activity activity) {
        return isDarkModeEnabled(activity);
    }

    /**
     * In the two-pane home the binder shares the activity, which must stay.
     */
    public static boolean shouldFinish(Activity activity) {
        // False for a null activity or in two-pane mode, true otherwise, e.g. on any phone.
        return activity != null && !isTwoPane(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        // True only while the activity is neither finishing nor destroyed, so callers can skip UI
        // work that arrives after it closes.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Keeps the orientation fixed while the camera is open, so the activity is not recreated
     * under it.
     */
    public static void setCaptureMode(boolean capturing, Activity activity) {
        if (activity == null) {
            return;
        }
        if (capturing) {
            // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current at the time.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            // On release phones go back to portrait and tablets to UNSPECIFIED, where the system
            // chooses.
            activity.setRequestedOrientation(shouldLockPortrait(activity)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Keeps the screen on while a meet is shown.
     */
    public static void setupFragment(Fragment fragment) {
        // A fragment not yet attached has no activity and is skipped; the flag goes on the whole
        // window, not the fragment's view.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        // The attributes are fetched, changed and set back, since the window applies them only
        // through setAttributes; 1.0 is opaque, 0.5 half dimmed.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    // ---- theme and colours ----

    public static boolean isDarkModeEnabled(Context context) {
        // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the type bits do not affect
        // the comparison.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isBrandingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_branding);
    }

    public static int getAccentColor(Context context) {
        // Resolves colorAccent from the context's theme, 0 when the theme lacks it; recycle in
        // finally frees the TypedArray even if getColor throws.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Tints the drawable itself, so every view showing it changes.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setTint(color);
        }
    }

    public static void tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable != null) {
            // A ColorStateList tints per state, e.g. the pressed colours from
            // createPressedStateColors.
            drawable.setTintList(colors);
        }
    }

    public static StateListDrawable createPressedStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set and the empty set matches
        // everything, so the pressed entry must come first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static ColorStateList createPressedStateColors(Context context, int normal, int pressed) {
        // Same first-match rule: the pressed row precedes the empty catch-all, paired by index
        // with {pressed, normal}; the context is not read.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    // ---- device state ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null; isConnected then rules out a network that is still
        // connecting.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isInPhoneCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_CALL covers telephony calls and MODE_IN_COMMUNICATION voice-over-IP calls, so
        // either counts.
        return am != null && (am.getMode() == AudioManager.MODE_IN_CALL
                || am.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    public static boolean isVibrateMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate, normal and silent are separate ringer modes, so this and isNormalRingerMode can
        // both be false.
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isNormalRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isOverlayCheckNeeded() {
        // From Android 6.0 (API 23) drawing over other apps needs a runtime permission check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The input method runs in the process named after the package plus ":keyboard".
     */
    public static boolean isKeyboardProcess(Context context) {
        String name = getProcessName(context);
        // The main process carries the bare package name, so it never ends with the suffix.
        return name != null && name.endsWith(":keyboard");
    }

    public static boolean isSecondaryProcess(Context context) {
        String name = getProcessName(context);
        // Any process whose name differs from the package counts, e.g. the package name plus
        // ":keyboard".
        return name != null && !name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // The caller's own pid is matched against the app's running processes to find its
            // name.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When the list is null or no entry matches, the package name is returned, so both process
        // checks above give false.
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // NameNotFoundException yields an empty string instead of null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean canResolve(Context context, Intent intent) {
        // resolveActivity is null when no installed activity handles the intent, so callers can
        // check before startActivity.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has a null label and replaces whatever was on the primary clipboard.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    // ---- text and dates ----

    /**
     * The weekday's name, 1 being Sunday as in Calendar.
     */
    public static String weekdayName(int dayOfWeek) {
        // getWeekdays leaves index 0 unused and puts Sunday at 1, so dayOfWeek must be 1 to 7 or
        // this throws; names follow the default locale.
        return DateFormatSymbols.getInstance().getWeekdays()[dayOfWeek];
    }

    /**
     * Time flags of DateUtils that follow the device's 12 or 24 hour setting.
     */
    public static int getDateFormatFlags(Context context) {
        // With 24-hour time on, this is FORMAT_SHOW_TIME | FORMAT_24HOUR, otherwise the 12-hour
        // flag.
        return DateUtils.FORMAT_SHOW_TIME
                | (DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR);
    }

    public static String formatFileSize(double bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until under 1024 or at TB: 1536 becomes 1.5 KB, and anything past TB
        // stays in TB with a larger number.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Bytes print whole ("512 B"), other units with one decimal ("1.5 KB"); Locale.US keeps
        // the dot as separator.
        return unit == 0 ? String.format(Locale.US, "%d %s", (long) bytes, units[unit])
                : String.format(Locale.US, "%.1f %s", bytes, units[unit]);
    }

    public static boolean isUrl(String text) {
        // matches needs the whole text to be an address; WEB_URL accepts one with no scheme, such
        // as a bare domain.
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean isGif(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The extension comes from the Uri's text, so a content Uri with no extension gives false;
        // the comparison ignores case.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return "gif".equalsIgnoreCase(ext);
    }

    // ---- adapters and popups ----

    /**
     * A list of the strings in items, in key order; a row's item id is its key in items (the
     * callers' dialogs read the chosen option through getItemId).
     */
    public static ArrayAdapter<String> createAdapter(Context context, SparseIntArray items) {
        return createAdapter(context, items, 0);
    }

    /**
     * Like createAdapter(context, items), each row indented by paddingDp.
     */
    public static ArrayAdapter<String> createAdapter(Context context, final SparseIntArray items, final int paddingDp) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // A SparseIntArray keeps keys in ascending order, so labels follow key order; each
            // value is a string resource id.
            labels.add(context.getString(items.valueAt(i)));
        }
        // The indent is turned into pixels once here, not on every getView.
        final int padding = NavigationUtils.dpToPx(context, paddingDp);
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only left and right padding change; a zero indent leaves the row layout's
                // padding as it is.
                if (padding > 0) {
                    view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Row i maps back to keyAt(i), matching the label order: items {3: a, 7: b} give
                // row 1 the id 7.
                return items.keyAt(position);
            }
        };
    }

    /**
     * The meet menu: meet now (audio and video), schedule, and join, each shown when its flag is
     * set. Items reach listener by their ids; dismissing the popup undims the window.
     */
    public static PopupWindow createMeetPopup(final Activity activity, boolean meetNow, boolean schedule,
                                              boolean join, View.OnClickListener listener) {
        if (activity == null) {
            return null;
        }
        // Inflated with a null parent, as a PopupWindow supplies none.
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_meet_menu, null);
        // Both meet-now items share the meetNow flag; all four get one listener, which tells them
        // apart by view id.
        setupItem(content, R.id.item_meet_now, meetNow, listener);
        setupItem(content, R.id.item_video_meet_now, meetNow, listener);
        setupItem(content, R.id.item_schedule_meet, schedule, listener);
        setupItem(content, R.id.item_join_meet, join, listener);
        // Focusable lets the popup take touches and the back key; with a background and outside
        // touch on, a tap outside dismisses it.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.ui_popup_bg)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity in case the window was dimmed while the popup showed.
                setWindowAlpha(activity, 1.0f);
            }
        });
        return popup;
    }

    private static void setupItem(View content, int id, boolean shown, View.OnClickListener listener) {
        // Each id must be a TextView in popup_meet_menu, or findViewById returns null and the next
        // line throws.
        TextView item = content.findViewById(id);
        item.setVisibility(shown ? View.VISIBLE : View.GONE);
        item.setOnClickListener(listener);
        item.setGravity(Gravity.CENTER_VERTICAL);
    }

    // ---- files and images ----

    public static void recycleView(View view) {
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            ((ImageView) view).setImageDrawable(null);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }

    /**
     * Makes sure folder exists. A file standing under its name is removed first.
     */
    public static void prepareFolder(Context context, String folder, String name) {
        File dir = new File(folder);
        // A plain file at the path would block mkdirs, so it is deleted first; name is used only
        // in the warning, and context is not read.
        if (dir.isFile()) {
            dir.delete();
        }
        // A folder that still cannot be made is only logged; the caller is not told.
        if (!dir.exists() && !dir.mkdirs()) {
            android.util.Log.w("KeyboardUtils", "cannot create " + name + " at " + folder);
        }
    }

    /**
     * Copies the raw resource to files/folder/fileName and returns its path, or null when it
     * cannot be written.
     */
    public static String copyRawResource(Context context, int rawId, String fileName, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        // If the folder cannot be made, opening the output throws and null is returned; an
        // existing file of the same name is overwritten.
        dir.mkdirs();
        File out = new File(dir, fileName);
        // try-with-resources closes the resource stream whether the copy finishes or throws.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            copy(in, out);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of the image a picker returned: the file itself, or a copy in the cache for
     * content the app cannot read by path. Null when there is none.
     */
    public static String getImagePath(Context context, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        // File Uris are used in place; every other scheme, content included, is copied into the
        // cache.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The current time in milliseconds in the name gives each pick its own cache file.
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider offers no stream.
            if (in == null) {
                return null;
            }
            copy(in, out);
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the stream; each pass writes only the n bytes just read
            // into the 8 KB buffer, and the input stream is left for the caller to close.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
