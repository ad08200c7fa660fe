package com.belrazo.binder.account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of a meet log sent to the server: its time, tag and text.
 */
class ServerLogMessage {
    private final String tag;
    private final String message;
    private final long time = System.currentTimeMillis();

    ServerLogMessage(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)) + " " + tag + ": " + message;
    }
}
