/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central). Only the
 * library's one-time set-up is here; the app keeps native PDF viewing off (R.bool.enable_native_pdf).
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    private static boolean initialized;

    public static boolean Init(Context context) {
        initialized = true;
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Removes the renderer's temporary files; the stand-in makes none. */
    public static void RemoveTmp() {
    }
}
