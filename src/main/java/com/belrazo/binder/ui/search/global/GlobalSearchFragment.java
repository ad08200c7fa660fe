/*
 * Builds the global search screen for the signed-in user on top of SearchBaseFragment. onCreate
 * creates and initializes a GlobalSearchPresenterImpl, onViewCreated attaches this fragment as its
 * view, and typed text reaches the presenter through search. The presenter reports counts back
 * through the view callbacks: binder and contact counts go into the titles of tabs 0 and 1, and
 * mention and favorite callbacks refresh the sidebar list. The shortcut sidebar is built only when
 * enable_global_search_tag is on, so adapter and the sidebar item fields can stay null. onDestroy
 * cleans up and clears the presenter.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.n.search.SearchBaseFragment;
import com.belrazo.binder.n.search.SidebarAdapter;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SidebarItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends SearchBaseFragment<UserInfo> implements GlobalSearchView2 {
    private SidebarAdapter adapter;
    private SidebarItem mentionsTab;
    private SidebarItem favoritesTab;

    private GlobalSearchPresenter2 presenter;

    public static GlobalSearchFragment newInstance() {
        return new GlobalSearchFragment();
    }

    /**
     * Fills the sidebar with Mentions (id 0) and Favorites (id 1), then To-Dos (id 3) only when
     * both the feature flag and the resource flag allow it. The click listener below switches on
     * the row id, so these numbers must match its cases.
     */
    private void setupItemList() {
        adapter = new SidebarAdapter(getContext());
        mentionsTab = new SidebarItem(0, R.drawable.mentioned_me);
        mentionsTab.setTitle(BinderSdkManager.getLocalizedString(R.string.Mentions));
        adapter.addItem(mentionsTab);

        favoritesTab = new SidebarItem(1, R.drawable.favorites_items);
        favoritesTab.setTitle(BinderSdkManager.getLocalizedString(R.string.Favorited_Items));
        adapter.addItem(favoritesTab);

        if (FeatureFlags.getInstance().shouldShowTodo() &&
                BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
            SidebarItem item = new SidebarItem(3, R.drawable.search_todo_item);
            item.setTitle(BinderSdkManager.getLocalizedString(R.string.My_To_Dos));
            adapter.addItem(item);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row ids without a matching case are ignored.
                switch ((int) id) {
                    case 0: // Mentions
                        openMentions();
                        break;
                    case 1: // Favorites
                        openBookmarks();
                        break;
                    case 3: // ToDoList
                        openTodoList();
                        break;
                }
            }
        });
    }

    private void openTodoList() {
        // Only the provider whose name equals this literal gets the to-do screen. Every other
        // provider falls back to the embedded to-do list.
        if ("Example Android".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
            // The keyboard is hidden first so it does not stay open over the started screen.
            KeyboardUtils.hideKeyboard(getContext(), searchInput);
            NavigationUtils.startFragment(getContext(), MyTodoActivity.class, null, null, true);
        } else {
            openEmbeddedTodoList();
        }
    }

    /**
     * Returns a new mutable list with a single result page, so subclasses such as
     * MemberGlobalSearchFragment can append more pages to it.
     */
    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SearchResultFragment());
        return fragments;
    }

    /**
     * Index 0 (Binders) and index 1 (Contacts) are the tab positions that onBindersCountChanged
     * and onContactsCountChanged rewrite.
     */
    @Override
    protected int[] getPageTitleIds() {
        return new int[]{R.string.Binders, R.string.Contacts};
    }

    @Override
    protected void search(String text) {
        // Before onCreate or after onDestroy there is no presenter, so the text is dropped.
        if (presenter != null) {
            presenter.search(text);
        }
    }

    @Override
    public void onFavoritesCountChanged(int count) {
        // adapter is null when the sidebar was never built, and so is favoritesTab. The title is
        // reset to its localized text and the count is not shown.
        if (adapter == null) return;
        favoritesTab.setTitle(BinderSdkManager.getLocalizedString(R.string.Favorited_Items));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base fragment's entity is set to the current user before the presenter exists.
        super.setEntity(AppSession.getInstance().getCurrentUser());

        // The presenter is created here but only gets its view in onViewCreated. Its search throws
        // IllegalStateException if it is called before then.
        presenter = new GlobalSearchPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        // cleanup releases the presenter's loaders and unregisters it from the event bus. Nulling
        // the field turns later search calls into no-ops.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sidebar is set up before attachView, so count callbacks that arrive after attaching
        // find the adapter if it was built.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            setupItemList();
        }
        presenter.attachView(this);
    }

    @Override
    public void onContactsCountChanged(int count) {
        // Tab 1 is Contacts, and the tab count check keeps getTabAt(1) from missing. For example,
        // a count of 3 shows "Contacts (3)", and a count of 0 shows the plain localized title.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(
                        String.format("%s (%d)", BinderSdkManager.getLocalizedString(R.string.Contacts), count));
            } else {
                tabLayout.getTabAt(1).setText(BinderSdkManager.getLocalizedString(R.string.Contacts));
            }
        }
    }

    @Override
    public void onBindersCountChanged(int count) {
        // Same rule for tab 0, the Binders tab. For example, 12 gives "Binders (12)".
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0)
                tabLayout.getTabAt(0).setText(
                        String.format("%s (%d)", BinderSdkManager.getLocalizedString(R.string.Binders), count));
            else
                tabLayout.getTabAt(0).setText(BinderSdkManager.getLocalizedString(R.string.Binders));
        }
    }

    @Override
    public void onMentionsCountChanged(int count) {
        // Mirrors onFavoritesCountChanged: it does nothing without a sidebar and resets the
        // localized title without the count.
        if (adapter == null) return;
        mentionsTab.setTitle(BinderSdkManager.getLocalizedString(R.string.Mentions));
        adapter.notifyDataSetChanged();
    }
}
