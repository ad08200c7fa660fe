/*
 * Shows the category list tab and the entry points for creating, managing and opening categories.
 * onCreate builds and initializes the ShelfPresenter. The onCreateView(Bundle) override sets the
 * layout, and initViews wires up the list and then attaches the presenter, which reports groups
 * through showCategories. The more button opens a popup leading to the create and manage screens,
 * and a context item in group 15 opens the category of the pressed row. onDestroyView detaches the
 * presenter, and onDestroy cleans it up and drops it.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.category.CategoryListFragment;
import com.belrazo.binder.category.CategoryPickerFragment;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.vo.ContactGroup;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ShelfFragment extends BaseFragment2 implements View.OnClickListener, ShelfView {
    private ShelfPresenter presenter;
    private ListView listView;
    private CategoryListAdapter adapter;
    private ActionBarView navigationBar;

    private void initViews() {
        navigationBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        navigationBar.setTitle(R.string.Categories);
        if (hasBackButton()) {
            navigationBar.setLeftButtonText(R.string.Back);
        } else {
            navigationBar.hideLeftButton();
        }
        navigationBar.setRightImageButton(R.drawable.nav_more_button, NavigationUtils.dpToPx(getContext(), 10.0F));
        // The navigation bar passes its button clicks to onClick, which tells the more and back
        // buttons apart by id.
        navigationBar.setOnClickListener(this);

        listView = (ListView) super.findViewById(R.id.lv_shelf_list);
        adapter = new CategoryListAdapter(getActivity());
        listView.setAdapter(adapter);

        View empty = super.findViewById(R.id.empty);
        // The empty view shows whenever the adapter has no rows, including when showCategories
        // filters out a lone empty default category.
        listView.setEmptyView(empty);

        listView.setOnCreateContextMenuListener(this);

        // The presenter is attached only after the adapter is set, because showCategories skips
        // its update while the adapter is null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    private boolean hasBackButton() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("showBack", false);
    }

    /**
     * Builds the fragment with intent_boolean_lazyLoad set to true and showBack as given;
     * hasBackButton reads showBack back from these arguments.
     */
    public static ShelfFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        bundle.putBoolean("showBack", showBack);

        ShelfFragment fragment = new ShelfFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void showMoreMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids match the add calls below: 0 opens CreateCategoryFragment and 1 opens
                // CategoryMgrFragment, both in the stack activity type. Returning false leaves the
                // click unconsumed.
                switch (item.getItemId()) {
                    case 0:
                        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.createCategoryTag);
                        break;

                    case 1:
                        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), CategoryMgrFragment.class.getName(), null, "category_mgr_fragment");
                        break;
                }
                return false;
            }
        });
        popupMenu.getMenu().add(Menu.NONE, 0, 0, R.string.add_category);
        popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.manage_categories);
        popupMenu.show();
    }

    public boolean handleContextItem(MenuItem item) {
        // Only item 0 opens a category; the method reports the item as handled either way.
        if (item.getItemId() == 0) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            // The pressed row's tag must be a BinderListAdapter.BinderViewHolder whose nameView
            // tag holds the row's UserBoard. The menu info is cast to the sephiroth AdapterView's
            // type, not the platform one.
            BinderListAdapter.BinderViewHolder holder = (BinderListAdapter.BinderViewHolder)((it.sephiroth.android.library.widget.AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
            UserBoard board = (UserBoard) holder.nameView.getTag();
            openCategory(board);
        }
        return true;
    }

    @Override
    protected void onCreateView(Bundle argument) {
        super.onCreateView(argument);
        super.setContentView(R.layout.fragment_tab_shelf);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            showMoreMenu(v);
        } else if (id == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 15 is handled here; the superclass result is returned in every case.
        if (item.getGroupId() == 15) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShelfPresenter2();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showCategories(List<ContactGroup> groups) {
        List<ContactGroup> filter = new ArrayList<>();
        // Example: a single group holding the default category with no people gives an empty list,
        // so the empty view shows. Two groups, or one group with people, are all kept, and null
        // groups give an empty list.
        if (groups != null && groups.size() == 1 && groups.get(0).getCategory().isDefaultCategory() && groups.get(0).getPeople().isEmpty()) {
            // Only the default category is left and it is empty.
        } else if (groups != null) {
            filter.addAll(groups);
        }
        if (adapter != null) {
            // Notification is off during clear and addAll so that the sorted rows appear in one
            // refresh.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(filter);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    private void openCategory(UserBoard board) {
        if (board == null) return;
        if (presenter != null) {
            // The presenter is told first, and then CategoryListFragment opens in the stack
            // activity. If the board has a category, it goes along as a parceled CategoryVo under
            // UserCategoryVO; otherwise the bundle is empty.
            presenter.onCategorySelected(board);
        }

        TeamCategory category  = board.getCategory();
        new CategoryPickerFragment();
        Bundle extra = new Bundle();

        if (category != null) {
            CategoryVo categoryVo = new CategoryVo();
            categoryVo.applyEntity(category);
            extra.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        }
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), CategoryListFragment.class.getName(), extra, "category_mgr_fragment");
    }
}
