/*
 * Lazily creates a single HomeTabsRegistry per provider and returns it on every later call.
 */
package com.belrazo.binder.ui.home;

import com.belrazo.binder.n.contract.FragmentPagerSource;
import com.belrazo.binder.ui.app.HomeProvider;

public class HomeTabsProvider implements HomeProvider {

    private volatile FragmentPagerSource tabs;

    @Override
    public FragmentPagerSource getHomeView() {
        if (tabs == null) {
            // Double-checked locking on the volatile field, so concurrent first calls create only
            // one registry.
            synchronized (HomeTabsRegistry.class) {
                if (tabs == null) {
                    tabs = new HomeTabsRegistry();
                }
            }
        }
        return tabs;
    }
}
