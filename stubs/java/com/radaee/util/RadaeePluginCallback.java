/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): the reader's
 * show/close notifications to a host plugin. No plugin listens here.
 */
package com.radaee.util;

public class RadaeePluginCallback {
    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }
}
