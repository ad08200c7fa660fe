/*
 * Builds the home screen's tab list from session and feature flags and splits it into the first
 * five tabs and an overflow. A single eagerly created instance holds the list, so initTabs must
 * run before either getter, and each call rebuilds the list from scratch. Each tab carries a
 * fragment class, a title, an optional icon and sort order, and an optional action. Three shared
 * static actions open the contacts, calendar and categories screens.
 */
package com.belrazo.binder.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.highlights.HighlightsFragment;
import com.belrazo.binder.portal.PortalFragment;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.call.uc.logs.CallLogsTabFragment;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.settings.MoreSettingsActivity;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.webapp.EmbeddedWebAppFragment;
import com.belrazo.core.subscription.SubscriptionRegistry;

import java.util.ArrayList;
import java.util.List;

public class HomeTabs {

    private static final HomeTabs instance = new HomeTabs();
    /**
     * Shared by all callers through the single instance; initTabs clears and refills it.
     */
    private final List<TabItem> tabs = new ArrayList();

    private static final TabAction contactsAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle bundle) {
            Navigator.navigateToContacts2(context, bundle);
        }
    };

    private static final TabAction meetAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle bundle) {
            // Ignores the bundle it is given.
            Navigator.navigateToCalendar2(context, false);
        }
    };

    private static final TabAction categoriesAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle bundle) {
            Navigator.navigateToCategories2(context, true);
        }
    };

    private HomeTabs() {

    }

    public static HomeTabs getInstance() {
        return instance;
    }

    /**
     * Tabs are added in a fixed order: timeline and highlights, then the call tab when SIP is on,
     * then each portal tab whose flag is set, then contacts and meet, then categories when
     * enabled. The two portal checks are separate, so both portal tabs can appear together.
     */
    void initTabs() {
        boolean sipEnabled =
                AppSession.getInstance().isSipEnabled();
        boolean enableCategories = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_categories);
        boolean enablePortal = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_portal);
        boolean enablePsesdk1 = SubscriptionRegistry.getInstance().getFeatureGate().isEnabled();
        // Clearing first makes repeated calls replace the list instead of appending a second copy.
        tabs.clear();
        tabs.add(new TabItem(R.drawable.tab_timeline,
                BinderSdkManager.getLocalizedString(R.string.Timeline), BinderHomeFragment.class, null));
        tabs.add(new TabItem(R.drawable.tab_flow,
                BinderSdkManager.getLocalizedString(R.string.HighLights), HighlightsFragment.class, null));
        if (sipEnabled) {
            tabs.add(new TabItem(R.drawable.tab_call,
                    BinderSdkManager.getLocalizedString(R.string.Call), CallLogsTabFragment.class, null));
        }
        if (enablePortal) {
            tabs.add(new TabItem(R.drawable.tab_portal,
                    BinderSdkManager.getLocalizedString(R.string.Portal), PortalFragment.class,
                    null));
        }
        if (enablePsesdk1) {
            tabs.add(new TabItem(R.drawable.tab_portal,
                    BinderSdkManager.getLocalizedString(R.string.Portal), EmbeddedWebAppFragment.class,
                    null));
        }
        tabs.add(new TabItem(R.drawable.tab_contacts,
                BinderSdkManager.getLocalizedString(R.string.Contacts), ContactsTabFragment.class, contactsAction));
        tabs.add(new TabItem(R.drawable.tab_calendar, R.drawable.setting_meet,
                BinderSdkManager.getLocalizedString(R.string.Meet), MeetListFragment.class,
                meetAction, 100));
        if (enableCategories) {
            tabs.add(new TabItem(R.drawable.tab_categories, R.drawable.setting_categories,
                    BinderSdkManager.getLocalizedString(R.string.Categories), ShelfFragment.class,
                    categoriesAction, 200));
        }
        // 如果不足5个，则『更多』加在后面
        if (tabs.size() >= 5) {
            // At least four tabs are always present by now, so More lands at index 4 either way.
            // With four tabs it is appended. With six tabs, for example when call and categories
            // are on, it is inserted before the fifth, which pushes that tab and the later ones
            // into the overflow.
            tabs.add(4, new TabItem(R.drawable.tab_more,
                    BinderSdkManager.getLocalizedString(R.string._More), MoreSettingsActivity.class, null));
        } else {
            tabs.add(new TabItem(R.drawable.tab_more,
                    BinderSdkManager.getLocalizedString(R.string._More), MoreSettingsActivity.class, null));
        }
    }

    List<TabItem> getPrimaryTabs() {
        int size = this.tabs.size();
        // Returns a copy of at most five tabs, so callers can change it without touching the
        // shared list; with seven tabs this is indices 0 to 4, ending with More.
        return size > 5 ? new ArrayList<>(this.tabs.subList(0, 5)) : new ArrayList<TabItem>(this.tabs);
    }

    public List<TabItem> getOverflowTabs() {
        int size = this.tabs.size();
        // Holds everything past index 4, or an empty list when there are five or fewer; with seven
        // tabs this is the two at indices 5 and 6.
        return size > 5 ? new ArrayList<>(this.tabs.subList(5, size)) : new ArrayList<TabItem>(0);
    }

    /**
     * Inner class, so every tab holds a reference to the enclosing HomeTabs.
     */
    public class TabItem implements Comparable<TabItem> {
        private TabAction action;
        private Class<? extends Fragment> fragmentClass;
        private int iconRes;
        private CharSequence title;
        private int order;

        TabItem(int tabIcon, CharSequence title, Class<? extends Fragment> fragmentClass,
                TabAction action) {
            // Icon resource and order both default to 0.
            this(tabIcon, 0, title, fragmentClass, action);
        }

        TabItem(int tabIcon, int iconRes, CharSequence title,
                Class<? extends Fragment> fragmentClass, TabAction action) {
            this(tabIcon, iconRes, title, fragmentClass, action, 0);
        }

        // Only the second icon is stored; tabIcon is not kept.
        TabItem(int tabIcon, int iconRes, CharSequence title,
                Class<? extends Fragment> fragmentClass, TabAction action, int order) {
            this.iconRes = iconRes;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.action = action;
            this.order = order;
        }

        @Override
        public int compareTo(TabItem then) {
            // Sorts by descending order: comparing a meet tab (100) with a categories tab (200)
            // gives 100, so categories comes first. Subtraction stays exact for the orders set in
            // initTabs.
            return then.order - this.order;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public int getIconRes() {
            return iconRes;
        }

        public TabAction getAction() {
            return action;
        }

        public CharSequence getTitle() {
            return title;
        }

    }

    public interface TabAction {
        void execute(Context context, Bundle bundle);
    }
}
