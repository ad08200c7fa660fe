package com.belrazo.binder.ui.app;

import com.belrazo.binder.n.contract.FragmentPagerSource;

/**
 * Provides access to the home view.
 */
public interface HomeProvider {

    /**
     * @return the home view.
     */
    FragmentPagerSource getHomeView();
}
