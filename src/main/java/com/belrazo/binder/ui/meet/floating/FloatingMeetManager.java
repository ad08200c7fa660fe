/*
 * Keeps at most one overlay view, held in a process-wide singleton, and adds it straight to the
 * system WindowManager rather than to any activity. showFloatingView does nothing while a view is
 * already up, and dismissFloatingView removes it and clears the field, so shows and dismisses
 * alternate; a show after a dismiss builds a fresh view.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ActivityLauncher;

/**
 * The small window that keeps a running meet on screen while its screen is away: shown when the
 * meet screen goes (over other apps, when drawing over them is allowed), a tap brings the meet
 * screen back, and the meet screen removes it when it is back.
 */
public class FloatingMeetManager {
    private static FloatingMeetManager instance;

    private View floatingView;

    public static synchronized FloatingMeetManager getInstance() {
        if (instance == null) {
            instance = new FloatingMeetManager();
        }
        return instance;
    }

    public void showFloatingView(int panel, Activity activity) {
        // Refusing a second show keeps overlays from stacking, since only the one held in the
        // field could later be removed.
        if (floatingView != null || activity == null) {
            return;
        }
        // The application context is used so the overlay and its click handler do not hold on to
        // the activity that asked for it.
        final Context app = activity.getApplicationContext();
        // From Android 6.0 drawing over other apps needs the user's grant; without it the call
        // returns and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(app)) {
            return;
        }
        TextView view = new TextView(app);
        view.setText(R.string.meet_floating_back);
        view.setBackgroundColor(0xFF2E7D32);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openMeeting(app, null);
            }
        });
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays, earlier
        // releases TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to whatever is below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        floatingView = view;
    }

    public void dismissFloatingView() {
        // The view is removed through its own context's window service, the one it was added with,
        // and the field is cleared so a later show can add a new view.
        if (floatingView != null) {
            ((WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatingView);
            floatingView = null;
        }
    }
}
