/*
 * Implemented by hosts that expose a FragmentPresenterView through getCacheStore.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.n.contract.FragmentPresenterView;

public interface CacheStoreHolder {
    FragmentPresenterView getCacheStore();
}
