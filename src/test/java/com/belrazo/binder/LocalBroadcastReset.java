package com.belrazo.binder;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is created: drops the support library's process-wide
 * LocalBroadcastManager, which Robolectric does not reset. Otherwise it keeps the first test's
 * application as its context and the receivers every earlier application registered, so a local
 * broadcast (missed call, quit meet, ...) reached stale receivers under another application.
 */
public final class LocalBroadcastReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
