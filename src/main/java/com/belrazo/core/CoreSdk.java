package com.belrazo.core;

import android.app.Application;

/**
 * The shared core module's entry: started once the native core is up (BinderSdkManager) and shut
 * down on sign-out. It holds the application the module's parts use.
 */
public final class CoreSdk {
    private static final CoreSdk INSTANCE = new CoreSdk();

    private Application application;

    private CoreSdk() {
    }

    public static CoreSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void shutdown() {
        application = null;
    }

    public boolean isInitialized() {
        return application != null;
    }
}
