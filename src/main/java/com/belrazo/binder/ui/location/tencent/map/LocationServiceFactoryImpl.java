/*
 * Hands out one lazily created LocationServiceProviderImpl per factory instance, built with
 * double-checked locking.
 */
package com.belrazo.binder.ui.location.tencent.map;

import com.belrazo.binder.n.contract.BinderPresenterView;
import com.belrazo.binder.ui.app.FileStoreHolder;

public class LocationServiceFactoryImpl implements FileStoreHolder {

    /**
     * volatile so that a thread taking the unsynchronized first check never sees a half-built
     * instance.
     */
    private volatile BinderPresenterView locationService;

    @Override
    public BinderPresenterView getFileStore() {
        if (locationService == null) {
            synchronized (LocationServiceProviderImpl.class) {
                if (locationService == null) {
                    locationService = new LocationServiceProviderImpl();
                }
            }
        }
        return this.locationService;
    }
}
