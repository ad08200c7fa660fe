/*
 * A sink for log lines with one method for each level: debug, error, info, verbose and warning.
 * Every level also has a form that takes a throwable.
 */
package com.belrazo.sdk;

/**
 * Where {@link com.belrazo.util.Log} hands its lines (set by the application, see BaseApplication.setupLogger).
 */
public interface Logger {

    void d(String tag, String message);

    void e(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void w(String tag, String message);

    /**
     * The same five levels again, each taking the throwable that goes with the line.
     */
    void d(String tag, String message, Throwable throwable);

    void e(String tag, String message, Throwable throwable);

    void i(String tag, String message, Throwable throwable);

    void v(String tag, String message, Throwable throwable);

    void w(String tag, String message, Throwable throwable);
}
