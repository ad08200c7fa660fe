/*
 * Static logging front end over one settable Logger. Each level method checks its level against
 * the threshold, takes a trailing Throwable out of the arguments, fills the message's placeholders
 * and forwards to the Logger method of the same level. The logger and the threshold are
 * process-wide static state, set through setLogger and setLogLevel.
 */
package com.belrazo.util;

import com.belrazo.sdk.Logger;

/**
 * The app's log: "{}" in the message is replaced by the arguments in turn; a Throwable as the last argument
 * is handed on as the throwable. Lines below the log level are dropped; with no logger set nothing is written.
 */
public class Log {
    /**
     * Levels are compared as numbers, so only their order matters: a line is written when its
     * level is at least the one set with setLogLevel.
     */
    public static final int VERBOSE = 100;
    public static final int DEBUG = 200;
    public static final int INFO = 300;
    public static final int WARN = 400;
    public static final int ERROR = 500;

    private static Logger sLogger;
    /**
     * VERBOSE is the lowest level, so by default every line passes the level check.
     */
    private static int sLevel = VERBOSE;

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String message, Object... args) {
        Logger logger = loggerFor(VERBOSE);
        if (logger == null) return;
        Throwable t = throwableOf(args);
        if (t == null) logger.v(tag, format(message, args)); else logger.v(tag, format(message, args), t);
    }

    public static void d(String tag, String message, Object... args) {
        Logger logger = loggerFor(DEBUG);
        if (logger == null) return;
        Throwable t = throwableOf(args);
        if (t == null) logger.d(tag, format(message, args)); else logger.d(tag, format(message, args), t);
    }

    public static void i(String tag, String message, Object... args) {
        Logger logger = loggerFor(INFO);
        if (logger == null) return;
        Throwable t = throwableOf(args);
        if (t == null) logger.i(tag, format(message, args)); else logger.i(tag, format(message, args), t);
    }

    public static void w(String tag, String message, Object... args) {
        Logger logger = loggerFor(WARN);
        if (logger == null) return;
        Throwable t = throwableOf(args);
        if (t == null) logger.w(tag, format(message, args)); else logger.w(tag, format(message, args), t);
    }

    public static void e(String tag, String message, Object... args) {
        Logger logger = loggerFor(ERROR);
        if (logger == null) return;
        Throwable t = throwableOf(args);
        if (t == null) logger.e(tag, format(message, args)); else logger.e(tag, format(message, args), t);
    }

    private static Logger loggerFor(int level) {
        // Returns null both when the level is too low and when no logger was set, which is why
        // each caller just returns on null. Example: with the level set to WARN, d's 200 is below
        // 400 and the line is dropped.
        return level >= sLevel ? sLogger : null;
    }

    private static Throwable throwableOf(Object[] args) {
        // The Throwable also stays among the arguments, so format prints it into a "{}" if there
        // are enough placeholders.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    static String format(String message, Object[] args) {
        if (message == null || args == null || args.length == 0) return message;
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // Stops at whichever runs out first. Example: "a {} b {}" with [1] gives "a 1 b {}", and
        // "x {}" with [1, 2] gives "x 1" with the 2 unused; a null argument appends "null".
        while (argIndex < args.length && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(message.substring(from));
        return sb.toString();
    }
}
