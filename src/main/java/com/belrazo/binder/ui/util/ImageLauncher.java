package com.belrazo.binder.ui.util;

/**
 * Starts the camera and crop screens for pictures; files it makes are shared under this package's
 * file provider.
 */
public class ImageLauncher {
    public static String packageName;
}
