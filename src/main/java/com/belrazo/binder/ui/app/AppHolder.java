/*
 * Holds one process-wide instance, reached through getInstance, that creates shared collaborators
 * on demand. The home provider is built as a HomeTabsProvider on first request. The intent
 * provider is built under a class lock with a second null check. The listener is whatever a caller
 * last set.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.DefaultIntentProvider;
import com.belrazo.binder.n.contract.IntentProvider;
import com.belrazo.binder.ui.home.HomeTabsProvider;

public class AppHolder {

    private volatile DefaultIntentProvider manager;

    private HomeProvider homeProvider;

    private CacheStoreHolder listener;

    private static volatile AppHolder instance;

    private AppHolder() { }

    public static AppHolder getInstance() {

        if (instance == null) {
            synchronized (AppHolder.class) {
                if (instance == null) {
                    instance = new AppHolder();
                }
            }
        }
        return instance;
    }

    public void setListener(CacheStoreHolder listener) {
        this.listener = listener;
    }

    public CacheStoreHolder getListener() {
        return listener;
    }

    public HomeProvider getHomeProvider() {
        if (homeProvider == null) {
            homeProvider = new HomeTabsProvider();
        }
        return homeProvider;
    }

    public IntentProvider getManager() {
        if (manager == null) {
            // The lock is taken on DefaultIntentProvider.class, not on AppHolder.class. Because
            // the field is volatile, a thread that reads it as non-null also sees the fully built
            // provider.
            synchronized (DefaultIntentProvider.class) {
                if (manager == null) {
                    manager = new DefaultIntentProvider();
                }
            }
        }
        return manager;
    }
}
