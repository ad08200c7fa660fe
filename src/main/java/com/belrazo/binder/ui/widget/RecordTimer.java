/*
 * Shows the elapsed recording time in a PopupWindow centred over the activity. show records the
 * start time and runs the tick at once, and the tick then reposts itself every 500 ms on the main
 * looper. reset and dismiss both remove pending ticks. Instances come from newInstance, which
 * wraps the private constructor.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The elapsed time of a voice message shown over the screen while the user holds the talk button:
 * show starts it from 0:00, reset stops it at 0:00, dismiss takes it away.
 */
public class RecordTimer {
    private final Activity activity;
    private final TextView timeView;
    private final PopupWindow window;
    /**
     * Bound to the main looper, so each reposted tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The difference is formatted as a UTC time of day, so the time zone adds no offset.
            // For example, 75,000 ms shows as 1:15.
            timeView.setText(DateFormatUtils.formatUTC(System.currentTimeMillis() - startTime, "m:ss"));
            handler.postDelayed(this, 500);
        }
    };

    private RecordTimer(Activity activity) {
        this.activity = activity;
        timeView = new TextView(activity);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(24);
        timeView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        timeView.setPadding(padding, padding, padding, padding);
        window = new PopupWindow(timeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xAA000000));
    }

    public static RecordTimer newInstance(Activity activity) {
        return new RecordTimer(activity);
    }

    public void show() {
        // Nothing is shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        startTime = System.currentTimeMillis();
        // Removing any pending tick first keeps a repeated show from running two tick chains at
        // once.
        handler.removeCallbacks(tick);
        tick.run();
        // A show while the popup is already visible only restarts the count.
        if (!window.isShowing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void reset() {
        handler.removeCallbacks(tick);
        // The text goes back to 0:00 and the ticking stops, but the popup stays on screen.
        timeView.setText(DateFormatUtils.formatUTC(0, "m:ss"));
    }

    public void dismiss() {
        handler.removeCallbacks(tick);
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
