/*
 * Thin static wrappers over one private SharedPreferences file, looked up again on each call
 * through the SDK manager's application context, so that context must be set before any call.
 * Writes use apply, which updates memory at once and saves to disk in the background, so a read
 * right after a write already sees the new value.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * Small values the app keeps between runs (settings switches, drafts), in one preferences file.
 */
public class DraftStore {
    private static SharedPreferences prefs() {
        return BinderSdkManager.getAppContext().getSharedPreferences("draft_store", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static int load(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void save(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
