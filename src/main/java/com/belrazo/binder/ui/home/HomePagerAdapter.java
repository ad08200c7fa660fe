/*
 * Feeds a ViewPager of home tabs by handing every count, title, fragment and class query to the
 * home view reached through AppHolder's home provider. The constructor has that view build its
 * tabs first. instantiateItem writes each fragment the pager creates or restores back into the
 * view, so the view's position-to-fragment table matches what the FragmentManager holds.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.AppHolder;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept here because lookups by class go to the manager by tag.
     */
    private final FragmentManager fragmentManager;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        AppHolder.getInstance().getHomeProvider().getHomeView().initTabs();
    }

    public Fragment getFragmentByClass(Class<? extends Fragment> fragment) {
        // Returns null when no fragment with that tag has been added yet.
        return this.fragmentManager.findFragmentByTag(
                AppHolder.getInstance().getHomeProvider().getHomeView().getFragmentTag(fragment));
    }

    @Override
    public Fragment getItem(int position) {
        return AppHolder.getInstance().getHomeProvider().getHomeView().getFragment(position);
    }

    public Class<? extends Fragment> getFragmentClassAt(int position) {
        return AppHolder.getInstance().getHomeProvider().getHomeView().getFragmentClass(position);
    }

    @Override
    public int getCount() {
        return AppHolder.getInstance().getHomeProvider().getHomeView().getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppHolder.getInstance().getHomeProvider().getHomeView().getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already in the FragmentManager under this position's
        // tag and calls getItem only when none is found, so after a restore the view is given the
        // restored instance, not a fresh one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        AppHolder.getInstance().getHomeProvider().getHomeView().setFragment(position, fragment);
        return fragment;
    }

}
