package com.belrazo.binder.core.deeplink;

/**
 * The URL scheme the app's deep links use; the application sets it on start.
 */
public class SchemeConfig {
    public static String scheme;
}
