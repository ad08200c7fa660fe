package com.belrazo.binder.data.model;

/**
 * Where the desktop app is downloaded from; the application sets it on start.
 */
public class DesktopAppLink {
    public static String downloadUrl;
}
