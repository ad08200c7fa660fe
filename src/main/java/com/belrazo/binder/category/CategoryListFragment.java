/*
 * Shows the user's categories in a list and lets the user pick one. When the enable_edit_category
 * flag is on, it also lets the user create, rename or delete categories. A presenter created in
 * onCreate and attached in onViewCreated subscribes to categories and pushes them back through the
 * CategoryView methods, which feed the adapter. Dialogs are told apart by their tag strings:
 * getView supplies their content and onClickPositive handles their positive button. Picking a row
 * closes the screen and posts a BusEvent with code 130 carrying the category; a newly created
 * category is posted the same way.
 */
package com.belrazo.binder.category;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class CategoryListFragment extends BaseFragment3<CategoryPresenter> implements
        CategoryView, View.OnClickListener, ActionBarProvider,
        AdapterView.OnItemClickListener {
    protected ListView listView;
    /**
     * Built in onCreate by initAdapter, so it exists before onViewCreated binds it to the list.
     */
    protected CategoryListAdapter adapter;

    /**
     * Created in onCreate and null before then, which is why each use checks it.
     */
    private CategoryPresenter presenter;

    /**
     * The create dialog carries no arguments. Its text field comes from getView under the tag
     * create_new_category, and the same tag routes its positive click.
     */
    private void showCreateCategoryDialog() {
        AlertDialogFragment.DialogBuilder dialogBuilder = new AlertDialogFragment.DialogBuilder(
                getActivity());
        dialogBuilder.setTitle(R.string.Category_Name);
        dialogBuilder.setViewProvider(CategoryListFragment.this);
        dialogBuilder.setPositiveButton(R.string.Create, CategoryListFragment.this);
        dialogBuilder.setNegativeButton(R.string.Cancel, CategoryListFragment.this);
        AlertDialogFragment categoryFragment = dialogBuilder.build();
        super.showDialog(categoryFragment, "create_new_category");
    }

    /**
     * Rebuilds a category from the dialog arguments. Only the object id and id stored by the
     * rename and delete dialogs are set; no other field is filled in.
     */
    private TeamCategory getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle args = dialog.getArguments();
        String userObjectId = args.getString("objectId");
        String eventId = args.getString("itemId");
        TeamCategory category = new TeamCategory();
        category.setObjectId(userObjectId);
        category.setId(eventId);
        return category;
    }

    private void showDeleteCategoryDialog(TeamCategory category) {
        // Default and thirty categories are refused here; the context menu already skips those and
        // twenty ones.
        if (category == null || category.isDefaultCategory() || category.isCategoryThirty()) {
            return;
        }
        String title = getString(R.string.Delete_category, category
                .getName());
        AlertDialogFragment.DialogBuilder dialogBuilder = new AlertDialogFragment.DialogBuilder(
                getActivity());
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(R.string.Delete, CategoryListFragment.this);
        dialogBuilder.setNegativeButton(R.string.Cancel, CategoryListFragment.this);

        // The ids go into the arguments so onClickPositive can rebuild the category when the
        // button is pressed.
        Bundle args = new Bundle();
        args.putString("objectId", category.getObjectId());
        args.putString("itemId", category.getId());
        dialogBuilder.setArguments(args);

        AlertDialogFragment deleteFragment = dialogBuilder.build();
        super.showDialog(deleteFragment, "delete_category");
    }

    private void showRenameCategoryDialog(TeamCategory category) {
        // Applies the same refusal as the delete dialog.
        if (category == null || category.isDefaultCategory() || category.isCategoryThirty()) {
            return;
        }
        AlertDialogFragment.DialogBuilder dialogBuilder = new AlertDialogFragment.DialogBuilder(
                getActivity());
        dialogBuilder.setTitle(R.string.Rename_Category);
        dialogBuilder.setViewProvider(CategoryListFragment.this);
        dialogBuilder.setPositiveButton(R.string.Rename, CategoryListFragment.this);
        dialogBuilder.setNegativeButton(R.string.Cancel, CategoryListFragment.this);
        // The stored ids let getView prefill the field and let onClickPositive rebuild the target.
        Bundle args = new Bundle();
        args.putString("objectId", category.getObjectId());
        args.putString("itemId", category.getId());
        dialogBuilder.setArguments(args);
        AlertDialogFragment renameFragment = dialogBuilder.build();
        super.showDialog(renameFragment, "rename_category");
    }

    protected void initAdapter() {
        // Passing true hides system categories in this list. A selected category passed under
        // UserCategoryVO is unwrapped with Parceler and turned into an entity for highlighting.
        // getArguments must not be null here.
        adapter = new CategoryListAdapter(getActivity(), true);
        if (this.getArguments().containsKey("UserCategoryVO")) {
            Parcelable parcelable = this.getArguments().getParcelable("UserCategoryVO");
            CategoryVo category = Parcels.unwrap(parcelable);
            if (null != category && adapter != null) {
                adapter.setSelectedCategory(category.toEntity());
            }
        }
    }

    protected void hidePanel() {
        // The keyboard is hidden first, then the screen is left by going back.
        KeyboardUtils.hideKeyboard(getActivity());
        closeCategoryView();
    }

    protected void createCategory(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The progress indicator is shown here, before the request; the presenter hides progress
        // when the create call completes or fails.
        ProgressHelper.show(getActivity(),
                BinderSdkManager.getLocalizedString(R.string.create_category_c6461dada8e6dd1346ea1b23371bcac3));
        if (null != presenter) {
            presenter.createCategory(name);
        }
    }

    protected void renameCategory(TeamCategory category, String newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (category == null) {
            return;
        }

        // Unlike create, no progress is shown here; the presenter's updateCategoryName shows and
        // hides its own.
        if (null != presenter) {
            presenter.updateCategoryName(category, newName);
        }
    }

    @Override
    public void setListItems(List<TeamCategory> list) {
        // A null list is ignored. Otherwise the adapter filters and sorts the list before the
        // redraw.
        if (null != adapter && null != list) {
            adapter.setCategories(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addCategories(List<TeamCategory> list) {
        // Added items are appended without the filtering or sorting that setCategories applies; an
        // empty list skips the redraw.
        if (null != adapter && null != list && !list.isEmpty()) {
            for (TeamCategory model : list) {
                adapter.add(model);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeCategories(List<TeamCategory> list) {
        // Each item is removed through the adapter's remove; an empty list skips the redraw.
        if (null != adapter && null != list && !list.isEmpty()) {
            for (TeamCategory model : list) {
                adapter.remove(model);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("create_new_category".equals(tag)) {
            return inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_category".equals(tag)) {
            View content = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) content.findViewById(R.id.editText);
            TeamCategory category = getCategoryFromDialog(dialog);
            if (category != null) {
                editText.setText(category.getName());
                editText.selectAll();
            }
            return content;
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        // With editing enabled the bar shows Close on the left and a create button on the right.
        // Otherwise the left button is hidden and Close moves to the right.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView v) {
                v.setTitle(R.string.Categories);
                if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_edit_category)) {
                    v.setLeftButtonText(R.string.Close);
                    v.setRightImageButton(R.drawable.create_conversation);
                } else {
                    v.hideLeftButton();
                    v.setRightButtonText(R.string.Close);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both text buttons close the panel; only the image button, shown when editing is enabled,
        // opens the create dialog.
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            hidePanel();
        } else if (R.id.btn_right_text == id) {
            hidePanel();
        } else if (R.id.btn_right_image == id) {
            showCreateCategoryDialog();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_new_category".equals(tag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                createCategory(name);
            }
            // The keyboard is hidden whether or not a name was entered.
            KeyboardUtils.hideKeyboard(getActivity(), editText);
        } else if ("rename_category".equals(tag)) {
            TeamCategory category = getCategoryFromDialog(dialog);
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String newName = editText.getText().toString();
            // An empty new name is dropped inside renameCategory.
            if (category != null) {
                renameCategory(category, newName);
            }
        } else if ("delete_category".equals(tag)) {
            TeamCategory category = getCategoryFromDialog(dialog);
            if (category != null && null != presenter) {
                presenter.deleteCategory(category);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 12 marks the items added in onViewCreated, where item 0 is Delete and 1 is Rename.
        // Items from other groups pass straight to the superclass.
        if (item.getGroupId() == 12) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            switch (item.getItemId()) {
                case 0:
                    if (adapter != null) {
                        TeamCategory category = adapter.getItem(info.position);
                        showDeleteCategoryDialog(category);
                    }
                    break;
                case 1:
                    if (adapter != null) {
                        TeamCategory category = adapter.getItem(info.position);
                        showRenameCategoryDialog(category);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built first so it is ready for onViewCreated. The bus registration made
        // here is undone in onDestroy.
        initAdapter();
        EventBusHolder.getBus().register(this);
        presenter = new CategoryPresenterImpl();
        // initialize takes no data (Void), so null is passed. It must run before attachView in
        // onViewCreated, which relies on the manager it creates.
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_categories, container, false);
        return mRootView;
    }

    @Override
    public void showCategoryCreated(TeamCategory category) {
        // The panel closes only if the soft keyboard is open. Either way the new category is
        // posted with the same event as a row tap.
        if (KeyboardUtils.isSoftKeyboardOpen(BinderSdkManager
                .getAppContext())) {
            hidePanel();
        }
        BusEvent event = new BusEvent(category, 130);
        EventBusHolder.getBus().post(event);
        return;
    }

    /**
     * Errors are not shown here; the presenter already logs them.
     */
    @Override
    public void showError(int errorCode, String errorMsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null rows are skipped; otherwise the panel closes and the tapped category is posted on
        // the bus.
        if (null != adapter) {
            TeamCategory category = adapter.getItem(position);
            if (category != null) {
                hidePanel();
                BusEvent event = new BusEvent(category, 130);
                EventBusHolder.getBus().post(event);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.tableView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // The long-press menu exists only when editing is enabled. It gets no items for default,
        // thirty and twenty categories, so those rows show no menu.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_edit_category)) {

            listView.setOnCreateContextMenuListener(
                    new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v,
                                                        ContextMenu.ContextMenuInfo menuInfo) {
                            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                            int position = info.position;
                            TeamCategory category = null;
                            if (adapter != null) {
                                category = adapter.getItem(position);

                                if (category == null || category.isDefaultCategory() || category.isCategoryThirty() || category.isCategoryTwenty()) {
                                    return;
                                }

                                menu.add(12, 1, Menu.NONE, R.string.Rename);
                                menu.add(12, 0, Menu.NONE, R.string.Delete);
                            }
                        }
                    });
        }
        // Attaching last means the list already has its adapter when the presenter's subscription
        // delivers items through setListItems.
        if (null != presenter) {
            presenter.attachView(this);
        }
    }

    protected void closeCategoryView() {
        // Closing goes through the activity's back navigation.
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void refreshList(List<TeamCategory> categories) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
