/*
 * Static pass-through logging: each method forwards its tag and message unchanged to
 * com.belrazo.util.Log at one level. Debug has one spelling; info, warning and error have two
 * each, a short and a long name, and both log at the same level.
 */
package app.config.base.util;

import com.belrazo.util.Log;

/**
 * The SDK layer's log (BinderSdkImpl, MxBinderSdkCoreWrapper), written through com.belrazo.util.Log.
 */
public final class Logger2 {
    private Logger2() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Same level as i, so the short and long spellings give identical output.
     */
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
