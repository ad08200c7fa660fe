/*
 * Decides which fragment classes fill the home tabs and in what order, then answers position-based
 * queries for icons, titles, fragments and tags. initTabs must run first, because until then the
 * list is empty and getCount returns 0. setFragment records each created fragment's tag by
 * position, and getFragmentTag finds it again from the class.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.FragmentPagerSource;
import com.belrazo.binder.highlights.HighlightsFragment;
import com.belrazo.binder.portal.PortalFragment;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogsTabFragment;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.settings.MoreSettingsActivity;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.webapp.EmbeddedWebAppFragment;
import com.belrazo.core.subscription.SubscriptionRegistry;

public class HomeTabsRegistry implements FragmentPagerSource {

    /**
     * Both maps are keyed by tab position starting at 0; the initial capacity of 5 grows as
     * needed.
     */
    protected SparseArray<Class<? extends Fragment>> tabClasses = new SparseArray(5);
    protected SparseArray<String> tabTags = new SparseArray(5);

    @Override
    public void initTabs() {
        // Clears the saved tags too, so tags recorded before a rebuild are lost.
        tabClasses.clear();
        tabTags.clear();
        boolean isTwoPane = KeyboardUtils.isTwoPane(BinderSdkManager.getAppContext());
        boolean isSipEnabled = AppSession.getInstance().isSipEnabled();
        boolean isCategoriesEnabled = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_categories);
        boolean isPortalEnabled = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_portal);
        boolean isSubscriptionEnabled = SubscriptionRegistry.getInstance().getFeatureGate().isEnabled();

        // In two-pane layouts the order is fixed and each feature flag inserts its tab in place.
        // For example, with portal and SIP on and subscriptions and categories off, the tabs are
        // timeline, highlights, portal, call logs, meets and contacts, so getCount is 6.
        if (isTwoPane) {
            int i = 0;
            tabClasses.put(i++, BinderHomeFragment.class);
            tabClasses.put(i++, HighlightsFragment.class);

            if (isPortalEnabled) {
                tabClasses.put(i++, PortalFragment.class);
            }

            if (isSipEnabled) {
                tabClasses.put(i++, CallLogsTabFragment.class);
            }

            if (isSubscriptionEnabled) {
                tabClasses.put(i++, EmbeddedWebAppFragment.class);
            }

            tabClasses.put(i++, MeetListFragment.class);

            if (isCategoriesEnabled) {
                tabClasses.put(i++, ShelfFragment.class);
            }
            tabClasses.put(i++, ContactsTabFragment.class);
        } else {
            // Single-pane layouts copy the primary tabs from HomeTabs in their order; no tags are
            // set here.
            HomeTabs.getInstance().initTabs();
            int i = 0;
            for(HomeTabs.TabItem tab : HomeTabs.getInstance().getPrimaryTabs()) {
                tabClasses.put(i++, tab.getFragmentClass());
            }
        }
    }

    @Override
    public int getTabLayout(int position) {
        return R.layout.tab_custom;
    }

    @Override
    public int getCount() {
        return tabClasses.size();
    }

    @Override
    public int getTabIcon(int position) {
        // A class without a matching branch, or a position with no tab, gets icon 0.
        Class<? extends Fragment> fragmentClass = tabClasses.get(position);
        if (fragmentClass == BinderHomeFragment.class) {
            return R.drawable.tab_timeline;
        } else if (fragmentClass == HighlightsFragment.class) {
            return R.drawable.tab_flow;
        } else if (fragmentClass == CallLogsTabFragment.class) {
            return R.drawable.tab_call;
        } else if (fragmentClass == EmbeddedWebAppFragment.class) {
            return R.drawable.tab_portal;
        } else if (fragmentClass == ContactsTabFragment.class) {
            return R.drawable.tab_contacts;
        } else if (fragmentClass == ShelfFragment.class) {
            return R.drawable.tab_categories;
        } else if (fragmentClass == PortalFragment.class) {
            return R.drawable.tab_portal;
        } else if (fragmentClass == MeetListFragment.class) {
            return R.drawable.tab_calendar;
        } else if (fragmentClass == MoreSettingsActivity.class) {
            return R.drawable.tab_more;
        } else {
            return 0;
        }
    }

    @Override
    public Class<? extends Fragment> getFragmentClass(int position) {
        return tabClasses.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the tab's class; unknown classes or positions get an empty
        // title.
        Class<? extends Fragment> fragmentClass = tabClasses.get(position);
        if (fragmentClass == BinderHomeFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Timeline);
        } else if (fragmentClass == HighlightsFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.HighLights);
        } else if (fragmentClass == CallLogsTabFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Call);
        } else if (fragmentClass == EmbeddedWebAppFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Embedded_App);
        } else if (fragmentClass == ContactsTabFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Contacts);
        } else if (fragmentClass == ShelfFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Categories);
        } else if (fragmentClass == PortalFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Portal);
        } else if (fragmentClass == MeetListFragment.class) {
            return BinderSdkManager.getLocalizedString(R.string.Meet);
        } else if (fragmentClass == MoreSettingsActivity.class) {
            return BinderSdkManager.getLocalizedString(R.string._More);
        } else {
            return "";
        }

    }

    @Override
    public Fragment getFragment(int position) {
        Class<? extends Fragment> destination = tabClasses.get(position);
        // The shelf tab is built with newInstance(false) rather than by reflection; a position
        // with no tab returns null.
        if (ShelfFragment.class == destination) {
            return ShelfFragment.newInstance(false);
        } else if (destination != null) {
            return Fragment.instantiate(BinderSdkManager.getAppContext(), destination.getName());
        } else {
            return null;
        }
    }

    @Override
    public String getFragmentTag(Class<? extends Fragment> fragmentClass) {
        // Searches for the position that holds the class and returns the tag saved there. It
        // returns null when the class is not a tab or when no fragment was recorded at that
        // position.
        int n = tabClasses.size();
        for (int i = 0; i < n; ++i) {
            int key = tabClasses.keyAt(i);
            if (tabClasses.get(key) == fragmentClass) {
                return tabTags.get(key);
            }
        }
        return null;
    }

    @Override
    public void setFragment(int position, Fragment fragment) {
        // Null fragments are ignored, so any earlier tag at that position is kept.
        if (fragment != null) {
            tabTags.put(position, fragment.getTag());
        }
    }
}
