package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * Holds the application context the shared screens' resources are read from; set on start.
 */
public class CommonResources {
    private static Context context;

    public static void init(Context context) {
        CommonResources.context = context.getApplicationContext();
    }
}
