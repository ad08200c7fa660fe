package com.belrazo.mxtracer;

/**
 * Stand-in for the maker's native tracer (stubs/README.md): it traced the native core's calls into its own log. The
 * stand-in core (stubs/native, com.belrazo.isdk.server) logs through android.util.Log, so this only keeps the level.
 */
public final class MXTracer {
    private static MXLogLevel level = MXLogLevel.Info;

    private MXTracer() {}

    public static void init() {
    }

    public static void setLogLevel(MXLogLevel logLevel) {
        level = logLevel;
    }
}
