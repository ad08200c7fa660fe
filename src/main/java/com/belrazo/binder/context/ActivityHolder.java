package com.belrazo.binder.context;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the context of the screen in front, for code that resolves texts or shows dialogs without
 * one at hand. It is held weakly, so a closed screen is not kept alive.
 */
public final class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private WeakReference<Context> current = new WeakReference<>(null);

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public Context getCurrentContext() {
        return current.get();
    }

    public void setCurrentContext(Context context) {
        current = new WeakReference<>(context);
    }
}
