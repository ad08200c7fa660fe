package com.belrazo.binder.core.settings;

import com.belrazo.util.Log;

/**
 * Usage events by number (145: the add-file menu's settings entry). The app sends them nowhere; they go to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(int eventId) {
        Log.i(TAG, "event {}", eventId);
    }
}
