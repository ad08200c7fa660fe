/*
 * Lists the user's categories so they can be renamed, deleted and reordered by dragging, and shows
 * whatever CategoryPresenter2 loads. onCreate builds the presenter. onViewCreated creates the
 * adapter and then attaches the view, which makes the presenter load categories and call
 * setListItems; onDestroyView detaches it again. A tap or long press opens a context menu whose
 * choice opens a delete or rename dialog. The dialog's positive button comes back to
 * onClickPositive, which rebuilds the category from the dialog's arguments and passes it to the
 * presenter.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

public class CategoryMgrFragment extends BaseSupportFragment implements CategoryView, ActionBarProvider,
                                                                        View.OnClickListener,
        AdapterView.OnItemClickListener {

    // Moves the dragged category to its drop position
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // When from equals to, the row was dropped in place and nothing moves. Example: with
            // rows A, B, C, D and a drag from 0 to 2, removing A gives B, C, D, and inserting it
            // at 2 gives B, C, A, D. Only the adapter's order changes here.
            if (from != to) {
                TeamCategory item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    /**
     * Stays null until onViewCreated; setListItems and the context menu code skip their work while
     * it is null.
     */
    private CategoryAdapter adapter = null;
    private CategoryPresenter2 presenter;

    /**
     * Rebuilds a category from only the objectId and itemId strings that the dialog methods put in
     * the arguments. No other field is set, and each call returns a new object.
     */
    private TeamCategory getCategoryFromArguments(AlertDialogFragment dialog) {
        Bundle arguments = dialog.getArguments();
        String objectId = arguments.getString("objectId");
        String id = arguments.getString("itemId");
        TeamCategory tc = new TeamCategory();
        tc.setObjectId(objectId);
        tc.setId(id);
        return tc;
    }

    /**
     * Default and isCategoryThirty categories get no dialog. The delete_category tag is what
     * onClickPositive uses to tell this dialog from the rename one. The fragment listens to both
     * buttons, so the ids in the bundle are all that identifies the category.
     */
    private void showDeleteDialog(TeamCategory category) {
        if (category == null || category.isDefaultCategory() || category.isCategoryThirty()) {
            return;
        }

        String messageString = getString(R.string.Delete_category, category.getName());
        AlertDialogFragment.DialogBuilder dlgBldr = new AlertDialogFragment.DialogBuilder(getActivity());
        dlgBldr.setMessage(messageString);
        dlgBldr.setPositiveButton(R.string.Delete, this);
        dlgBldr.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", category.getObjectId());
        bundle.putString("itemId", category.getId());
        dlgBldr.setArguments(bundle);
        super.showDialog(dlgBldr.build(), "delete_category");
    }

    private void showRenameDialog(TeamCategory category) {

        if (category == null || category.isDefaultCategory() || category.isCategoryThirty()) {
            return;
        }

        AlertDialogFragment.DialogBuilder dlgBldr = new AlertDialogFragment.DialogBuilder(getActivity());
        dlgBldr.setTitle(R.string.Rename_Category);
        // The fragment supplies the dialog body through getView, which inflates an edit field only
        // for the rename_category tag.
        dlgBldr.setViewProvider(CategoryMgrFragment.this);
        dlgBldr.setPositiveButton(R.string.Rename, this);
        dlgBldr.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", category.getObjectId());
        bundle.putString("itemId", category.getId());

        dlgBldr.setArguments(bundle);
        super.showDialog(dlgBldr.build(), "rename_category");
    }

    /**
     * Finishes the host activity through NavigationUtils; close, and through it the Close button,
     * uses this to leave the screen.
     */
    public void hideKeyboard() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void close() {
        hideKeyboard();
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Only the rename dialog has a custom body; any other tag gets null from here.
        if ("rename_category".equals(tag)) {
            View contentView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) contentView.findViewById(R.id.editText);
            TeamCategory category = getCategoryFromArguments(dialog);
            if (category != null) {
                editText.setText(category.getName());
                editText.selectAll();
            }
            return contentView;
        } else {
            return null;
        }
    }

    @Override
    public void setListItems(List<TeamCategory> categories) {
        if (adapter != null && categories != null) {
            // Notification is switched off so that the clear and the addAll appear in one refresh
            // from the final notifyDataSetChanged. A null list is ignored and the current rows
            // stay.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(categories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasOnlyCustomView) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Categories);
                actionBarView.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            close();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_category".equals(tag)) {
            TeamCategory category = getCategoryFromArguments(dialog);

            // The edit field is read from the dialog's own content view, the one getView inflated
            // for this tag.
            View contentView = dialog.getContentView().findViewById(R.id.editText);
            EditText editText = (EditText) contentView;
            String name = editText.getText().toString();
            if (category != null) {
                renameCategory(category, name);
            }
        } else if ("delete_category".equals(tag)) {
            TeamCategory category = getCategoryFromArguments(dialog);
            if (category != null) {
                if (presenter != null) {
                    presenter.deleteCategory(category);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 14 is the group onCreateContextMenu adds its items to; other groups go straight to
        // the superclass. Item 0 is Delete and item 1 is Rename, matching the ids used there.
        if (item.getGroupId() == 14) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            AdapterView.AdapterContextMenuInfo rowInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            switch (item.getItemId()) {
                case 0:
                    if (adapter != null) {
                        TeamCategory category = (TeamCategory) adapter.getItem(rowInfo.position);
                        showDeleteDialog(category);
                    }
                    break;

                case 1:
                     if (adapter != null) {
                         TeamCategory category = (TeamCategory) adapter.getItem(rowInfo.position);
                         showRenameDialog(category);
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
        // Created before the view exists so that onViewCreated can attach to it; initialize(null)
        // sets up its service.
        presenter = new CategoryPresenterImpl2();
        presenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterContextInfo.position;
        if (adapter != null ) {
            TeamCategory category = (TeamCategory) adapter.getItem(position);
            // Rename and Delete are offered only for categories that are not default,
            // isCategoryThirty or isCategoryTwenty; for any other category the menu stays empty.
            if (category != null && !category.isDefaultCategory() && !category.isCategoryThirty() && !category.isCategoryTwenty()) {
                menu.add(14, 1, 0, R.string.Rename);
                menu.add(14, 0, 0, R.string.Delete);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_mgr, container, false);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu that a long press would.
        parent.showContextMenuForChild(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CategoryAdapter(getActivity());

        // The adapter is set before attachView below because attaching loads the categories, and
        // setListItems drops them while the adapter is null.
        getListView().setAdapter(adapter);

        DragSortListView drawer = getListView();
        drawer.setDropListener(dropListener);

        if (presenter != null) {
            presenter.attachView(this);
        }

        drawer.setOnCreateContextMenuListener(this);
        drawer.setOnItemClickListener(this);
    }

    protected void renameCategory(TeamCategory category, String name) {
        // An empty or null name is ignored, and no rename request is sent.
        if (TextUtils.isEmpty(name)) return;
        if (category != null) {
            if (presenter != null) {
                presenter.renameCategory(category, name);
            }
        }
    }
}
