package com.belrazo.binder.n.contract;

import android.support.v4.app.Fragment;

/**
 * Supplies per-position fragments, titles, icons and tab layouts for a pager, and stores fragments by
 * position.
 */
public interface FragmentPagerSource {

    int getCount();

    CharSequence getPageTitle(int position);

    String getFragmentTag(Class<? extends Fragment> clazz);

    Class<? extends Fragment> getFragmentClass(int position);

    int getTabIcon(int position);

    int getTabLayout(int position);

    Fragment getFragment(int position);

    void setFragment(int position, Fragment fragment);

    void initTabs();
}
