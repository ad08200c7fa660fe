package com.belrazo.mxtracer;

import android.content.Context;

/**
 * Stand-in for the maker's native crash logger (stubs/README.md): it wrote native crash dumps (.dmp) into the app's
 * data folder for BinderSdkManager.uploadCrashLogs. The stand-in core has no native crashes to catch.
 */
public final class MXNativeCrashLogger {
    private MXNativeCrashLogger() {}

    public static void initializeLogger(Context context, String folder) {
    }
}
