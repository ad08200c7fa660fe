/*
 * Memoizes boolean resource values by resource id in one process-wide instance: the first
 * isEnabled or getBoolean call for an id reads it from the Context's resources, and later calls
 * return the stored CachedFlag. setContext must be called before any lookup that is not yet
 * cached, and a stored value is never re-read, even after a new context is set.
 */
package com.belrazo.binder.config;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.binder.config.model.CachedFlag;

public final class BooleanResourceCache {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile BooleanResourceCache instance;

    private SparseArray<CachedFlag> cache;
    private Context context;

    private BooleanResourceCache() {
        cache = new SparseArray<CachedFlag>();
    }

    private CachedFlag loadFlag(int resId) {
        CachedFlag existing = cache.get(resId);
        if (existing != null) {
            return existing;
        }

        boolean value = context.getResources().getBoolean(resId);
        CachedFlag ret = new CachedFlag(value, true);
        cache.put(resId, ret);
        return ret;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static BooleanResourceCache getInstance() {
        if (instance == null) {
            synchronized (BooleanResourceCache.class) {
                if (instance == null) {
                    instance = new BooleanResourceCache();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(int resId) {
        CachedFlag flag = loadFlag(resId);
        return flag.getValue();
    }

    /**
     * The same cached value as isEnabled.
     */
    public boolean getBoolean(int resId) {
        return isEnabled(resId);
    }
}
