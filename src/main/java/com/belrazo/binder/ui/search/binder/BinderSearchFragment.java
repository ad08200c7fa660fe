/*
 * Search screen for one board. Three tabs for messages, files and to-dos each host a helper
 * fragment built with entity arguments, and an optional sidebar lists mentions and bookmarks.
 * onCreate unwraps the parcelled ReminderVo, sets the entity and initializes a
 * BinderSearchPresenterImpl. onViewCreated then attaches this fragment as the presenter's view,
 * and the presenter pushes counts back through the update methods. Queries from the base class
 * reach the presenter through search, and onDestroy asks the presenter to clean up.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.search.SearchBaseFragment;
import com.belrazo.binder.n.search.SidebarAdapter;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.SidebarItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderSearchFragment extends SearchBaseFragment<Board> implements BinderSearchView {
    private BinderSearchPresenter presenter;
    private SidebarAdapter sidebarAdapter;
    private SidebarItem mentionsItem;
    private SidebarItem bookmarksItem;

    @Override
    protected int[] getPageTitleIds() {
        // The title order must match the order of getFragments and the tab indexes 0, 1 and 2 that
        // the count updates write to.
        return new int[]{R.string.Messages, R.string.Files, R.string.To_Do_};
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Messages sit at tab index 0, which updateMessageCount relabels.
        Fragment messageFragment = new MessageSearchHelper();
        messageFragment.setArguments(buildEntityArguments());
        fragments.add(messageFragment);

        // Pages and files share tab index 1, so updateFileCount shows their combined total.
        Fragment pagesFragment = new PageAndFileSearchHelper();
        pagesFragment.setArguments(buildEntityArguments());
        fragments.add(pagesFragment);

        // To-dos sit at tab index 2, which updateToDoCount relabels.
        Fragment todoFragment = new ToDoSearchHelper();
        todoFragment.setArguments(buildEntityArguments());
        fragments.add(todoFragment);
        return fragments;
    }

    @Override
    protected void search(String query) {
        // The presenter is created in onCreate; the null check covers a query that arrives before
        // that.
        if (presenter != null) {
            presenter.search(query);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new BinderSearchPresenterImpl();

        Bundle args = getArguments();
        if (args != null) {
            // Anything other than a ReminderVo is ignored, which leaves the presenter without a
            // board.
            Parcelable parcelable = args.getParcelable("entity");
            Object in = Parcels.unwrap(parcelable);
            if (in instanceof ReminderVo) {
                ReminderVo vo = (ReminderVo)in;
                Board binder = vo.toEntity();

                setEntity(binder);
                // initialize must run before attachView in onViewCreated, because attachView loads
                // counts through the loaders that initialize creates; without them the latch is
                // released at once and no counts load.
                presenter.initialize(binder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Releases both count loaders before the base class tears the fragment down.
            presenter.cleanup();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sidebar and its two items exist only when enable_search_tag is set, and the mention
        // and bookmark count updates check the same flag before touching them.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_tag)) {
            setupSidebar();
        }

        // Attaching after setupSidebar means the first count callbacks find mentionsItem and
        // bookmarksItem already built.
        presenter.attachView(this);
    }

    private void setupSidebar() {
        sidebarAdapter = new SidebarAdapter(getContext());

        // Ids 0 and 1 are the values the click listener switches on.
        mentionsItem = new SidebarItem(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(BinderSdkManager.getLocalizedString(R.string.Mentions));
        sidebarAdapter.addItem(mentionsItem);
        bookmarksItem = new SidebarItem(1, R.drawable.favorites_items);
        bookmarksItem.setTitle(BinderSdkManager.getLocalizedString(R.string.Bookmarks));
        sidebarAdapter.addItem(bookmarksItem);
        listView.setAdapter(sidebarAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch reads the id argument rather than the position; ids other than 0 and
                // 1 do nothing.
                switch ((int)id) {
                    case 0:
                        openMentions();
                        break;
                    case 1:
                        openBookmarks();
                        break;
                }
            }
        });
    }

    @Override
    public void updateMessageCount(int count) {
        // The tab-count check skips the update until the tab exists. A positive count is appended,
        // so 5 gives the Messages title followed by " (5)", while zero restores the plain title.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", BinderSdkManager.getLocalizedString(R.string.Messages), count));
            } else {
                tabLayout.getTabAt(0).setText(BinderSdkManager.getLocalizedString(R.string.Messages));
            }
        }
    }

    @Override
    public void updateFileCount(int count) {
        // Tab 1 exists only when there are at least two tabs.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", BinderSdkManager.getLocalizedString(R.string.Files), count));
            } else {
                tabLayout.getTabAt(1).setText(BinderSdkManager.getLocalizedString(R.string.Files));
            }
        }
    }

    @Override
    public void updateToDoCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 2) {
            if (count > 0) {
                tabLayout.getTabAt(2).setText(String.format("%s (%d)", BinderSdkManager.getLocalizedString(R.string.To_Do_), count));
            } else {
                tabLayout.getTabAt(2).setText(BinderSdkManager.getLocalizedString(R.string.To_Do_));
            }
        }
    }

    @Override
    public void updateMentionCount(int count) {
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // This title has no space before the count, so 3 gives the Mentions title followed
                // by "(3)".
                mentionsItem.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
            } else {
                mentionsItem.setTitle(BinderSdkManager.getLocalizedString(R.string.Mentions));
            }
            sidebarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateBookmarkCount(int count) {
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // Uses the same no-space format, built by concatenation: 2 gives the Bookmarks
                // title followed by "(2)".
                bookmarksItem.setTitle(BinderSdkManager.getLocalizedString(R.string.Bookmarks) + "(" + count + ")");
            } else {
                bookmarksItem.setTitle(BinderSdkManager.getLocalizedString(R.string.Bookmarks));
            }
            sidebarAdapter.notifyDataSetChanged();
        }
    }

}
