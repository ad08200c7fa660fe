/*
 * Hosts the highlights screen: a ViewPager of mention and bookmark pages, plus two to-do pages
 * when to-dos are enabled, chosen from a dropdown filter list whose entry order matches the pager
 * positions. The chosen position is stored in a per-user SharedPreferences file and restored when
 * the views are built. A HighlightsPresenter is created in onCreate, attached in onCreateView,
 * detached in onDestroyView and cleaned up in onDestroy. The presenter calls updateRightButton to
 * show or hide the Dismiss All or Remove All button, and clicks on that button go to the current
 * page.
 */
package com.belrazo.binder.highlights;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.bookmark.BookmarkFragment;
import com.belrazo.binder.bookmarks.MentionMeFragment;
import com.belrazo.binder.flow.todo.TodoListFragment;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HighlightsFragment extends BaseFragment2 implements View.OnClickListener, HighlightsView {

    private static final String TAG = HighlightsFragment.class.getSimpleName();

    private RelativeLayout headerView;
    private ViewPager viewPager;
    private TabAdapter pagerAdapter;
    /**
     * Base name of the preferences file. onCreate appends the current user id, so each user keeps
     * their own saved position. This has happened before initViews reads the position, because
     * initViews runs from onCreateView.
     */
    public String prefsKey = "highlight_select_position_";
    private HighlightsPresenter presenter;
    private TextView rightButton;
    private TextView filterView;
    private ListView filterList;
    private FilterAdapter filterAdapter;
    private ViewGroup filterLayout;
    private ImageView dropdownArrow;
    private boolean pendingRefresh;
    /**
     * Pages built by TabAdapter.getItem, keyed by pager position, so each position always yields
     * the same fragment instance.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    /**
     * Rotates the arrow to 180 degrees while the filter list is open and back to 0 when it is
     * closed, and always leaves the arrow visible.
     */
    private void updateDropdownArrow() {
        boolean filterVisible = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        ImageView arrow = dropdownArrow;
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
            arrow.animate().rotation(filterVisible ? 180f : 0f).start();
        }
    }

    private void selectFilterPosition(final int position) {
        // Posted to the pager so the switch runs on the UI thread after the current call returns;
        // in initViews, that is after the pager's adapter has been set.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (filterLayout != null) {
                    filterLayout.setVisibility(View.GONE);
                }
                updateDropdownArrow();
                // Switches pages without the scroll animation.
                viewPager.setCurrentItem(position, false);
                saveSelectedPosition(position);
                if (filterView != null) {
                    filterView.setText(filterAdapter.getItem(position));
                }
            }
        });
    }
    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        boolean visibleHint = getUserVisibleHint();
        // The net effect is pendingRefresh = pendingRefresh || visibleHint: false with a visible
        // hint becomes true, while false with no hint stays false.
        if (pendingRefresh != visibleHint) {
            pendingRefresh = true;
        }
    }
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        pendingRefresh = getUserVisibleHint();
    }
    public void initViews() {
        headerView = (RelativeLayout) super.findViewById(R.id.header_view);
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());

        filterView = (TextView) super.findViewById(R.id.highlights_filter);
        filterView.setOnClickListener(this);
        rightButton = (TextView) super.findViewById(R.id.btn_right_text);
        rightButton.setOnClickListener(this);

        dropdownArrow = (ImageView) super.findViewById(R.id.iv_binder_dropdown);
        dropdownArrow.setOnClickListener(this);

        // init Filter and adapter
        filterList = (ListView) super.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HighlightsFragment.this.onFilterItemClick(parent, view, position, id);
            }
        });
        // Entry order must match TabAdapter.getItem: 0 mentions, 1 bookmarks, and 2 and 3 the
        // to-do pages.
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.Mentions));
        names.add(getString(R.string.Bookmarks));
        if (FeatureFlags.getInstance().shouldShowTodo()) {
            names.add(getString(R.string.My_To_Dos));
            names.add(getString(R.string.Other_To_Dos));
        }

        // The items must be set before the pager gets its adapter, because TabAdapter.getCount
        // reads this adapter's count.
        filterAdapter = new FilterAdapter(getActivity());
        filterAdapter.setItems(names);
        filterList.setAdapter(filterAdapter);

        filterLayout = (ViewGroup) super.findViewById(R.id.filter_layout);
        // A tap on the filter layout outside the list rows closes the dropdown.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                updateDropdownArrow();
            }
        });

        viewPager = (ViewPager) super.findViewById(R.id.view_pager);
        pagerAdapter = new TabAdapter(getActivity().getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change reloads the page that has become current.
                refreshCurrentFragment();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A saved position can exceed the entries. For example, 3 may have been saved while to-dos
        // were on, with only 2 entries now; the position then falls back to 0.
        int position = loadSelectedPosition();
        if (position >= names.size()) {
            position = 0;
        }
        selectFilterPosition(position);
    }

    public int loadSelectedPosition() {
        int position = 0;
        // Reads from the per-user file named by prefsKey and returns 0 when nothing has been
        // saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            position = sharedPreferences.getInt("select_position", 0);
        }
        return position;
    }

    /**
     * Reloads whichever page the adapter last marked as primary, using the reset method that fits
     * its type. For to-do pages it also hides the right button, in line with updateRightButton
     * hiding it for positions above 1.
     */
    public void refreshCurrentFragment() {
        Log.i(TAG, "refreshCurrentFragment");
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof BookmarkFragment) {
                ((BookmarkFragment)fragment).resetBookmarks();
            } else if (fragment instanceof MentionMeFragment) {
                ((MentionMeFragment)fragment).resetList();
            } else if (fragment instanceof TodoListFragment) {
                ((TodoListFragment) fragment).reload();
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void saveSelectedPosition(int position) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt("select_position", position);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate loadSelectedPosition already sees the new value.
        sharedPreferencesEditor.apply();
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        super.setContentView(R.layout.fragment_highlights);
        initViews();
        // Attached only after the views exist, because updateRightButton uses viewPager and
        // rightButton. presenter is null once onDestroy has run.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.highlights_filter:
            case R.id.iv_binder_dropdown:
                // Toggles the dropdown. When it opens, the highlighted row is taken from the saved
                // position, and the list is then redrawn to show it.
                if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                    filterAdapter.setSelectedPosition(loadSelectedPosition());
                    filterAdapter.notifyDataSetChanged();
                }
                updateDropdownArrow();
                break;

            case R.id.btn_right_text:
                // Acts on the page currently shown: the mentions page dismisses all and the
                // bookmarks page removes all; other pages ignore the click.
                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof BookmarkFragment) {
                        ((BookmarkFragment) fragment).onRemoveAllClicked();
                    } else if (fragment instanceof MentionMeFragment) {
                        ((MentionMeFragment) fragment).onDismissAllRequested();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps this object, its presenter and the fragments map across
        // configuration changes. That is why the presenter is only detached in onDestroyView and
        // is attached again in onCreateView.
        super.setRetainInstance(true);
        presenter = new HighlightsPresenterImpl();
        // Registers the presenter for bus events and favorites before any view exists; initialize
        // takes no real argument, so null is passed.
        presenter.initialize(null);

        // Append the user id to the prefs key.
        OrgUser user = AppSession.getInstance().getCurrentUser();
        // Requires a signed-in current user, since getUserId is called on it directly.
        prefsKey = prefsKey + user.getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup ends the presenter's subscriptions, and clearing the field makes later lifecycle
        // calls skip the presenter.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void updateRightButton(int fragmentIndex, boolean visible) {
        // Only the page on screen may change the button. For example, an update for index 1 that
        // arrives while page 0 shows is dropped.
        int current = viewPager.getCurrentItem();
        if (current != fragmentIndex) {
            // no need handle its button visibility since it's still not showing on screen
            return;
        }
        // Page 0 uses Dismiss All, page 1 uses Remove All, and every other page hides the button.
        if (current == 0) {
            if (rightButton != null) {
                rightButton.setText(R.string.Dismiss_All);
                rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else if (current == 1) {
            if (rightButton != null) {
                rightButton.setText(R.string.Remove_All);
                rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectFilterPosition(position);
    }

    /**
     * Supplies the pager's pages and records which one is primary, so the fragment can act on the
     * page on screen.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        private Fragment currentFragment;
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position is built once and then served from the fragments map; every new page
            // gets this fragment as its target.
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = MentionMeFragment.newInstance();
                        break;
                    case 1:
                        fragment = BookmarkFragment.newInstance();
                        break;
                    case 2:
                        fragment = TodoListFragment.newInstance("type_assign_to_me");
                        break;
                    case 3:
                        fragment = TodoListFragment.newInstance("type_create_by_me");
                        break;
                }
                fragment.setTargetFragment(HighlightsFragment.this, 0);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this with the page it treats as current; the stored reference is
            // what getCurrentFragment returns.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // One page per filter entry: four with to-dos enabled, two without.
            return filterAdapter.getCount();
        }
    }
}
