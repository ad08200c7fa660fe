package com.belrazo.binder.ui.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small flags in the app's default preferences (tips to show, notices seen).
 */
public class PreferenceUtils {
    /** Sets the flag: the key reads true from now on. */
    public static void setFlag(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }

    public static void put(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
