/*
 * Shows the folders and files of one board as a list, so the user can pick where a copy, move or
 * save named by the "action_type" argument should go. onCreate builds the presenter from the board
 * in the arguments and creates the adapter; onViewCreated wires the buttons and the list, then
 * attaches this view so the presenter can push rows through showFolderContents and onFoldersAdded.
 * Tapping a folder, or pressing Back, goes through showFolder, which records selectedFolder and
 * asks the presenter to open it; that folder then drives the action bar title and the confirm
 * dialog. Dialog answers come back through onClickPositive and are matched by dialog tag.
 */
package com.belrazo.binder.fileselect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.modules.files.list.FileListHost;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ListDividerDecoration;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectFilesFragment extends BaseFragment3<SelectFilesPresenter> implements SelectFilesView, ActionBarProvider, View.OnClickListener, FileListHost.FileListListener, ListDividerDecoration.DividerListener, AlertDialogFragment.DialogListener {
    public static final String TAG = SelectFilesFragment.class.getName();
    private RecyclerView recyclerView;
    private SelectFilesAdapter adapter;
    private Button actionButton;
    private TextView emptyView;
    private Button createFolderButton;
    /**
     * The folder being browsed; null means the board's top level, where the confirm dialog names
     * the board instead and Back leaves the screen.
     */
    private Folder selectedFolder = null;
    private ActionBarView actionBar;
    private Handler mHandler = new Handler();
    /**
     * Registered in onCreate and removed in onDestroy; its onChanged does nothing.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };
    /**
     * Read from the arguments. When true, the left Back button is hidden, the stack bar shows only
     * inside a folder, and Back at the top level finishes the activity.
     */
    private boolean selectFolderMode = false;

    /**
     * Returns null when there are no arguments, so none of the action-type comparisons match.
     */
    private String getActionType() {
        return getArguments() == null ? null : getArguments().getString("action_type");
    }

    /**
     * Unwraps the board from the arguments on each call and returns null when the unwrapped value
     * is null.
     */
    private UserBoard getUserBinder() {
        ChannelVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toEntity();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBoard userBoard;
        // The presenter exists only when the arguments carry a board; otherwise it stays null, and
        // every presenter call in this class checks for null first.
        if (getArguments() != null) {
            this.selectFolderMode = getArguments().getBoolean("arg_jump_to_select_folder_fragment", false);
            ChannelVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                userBoard = vo.toEntity();
                // The presenter is initialized with a Board that holds only the id of the user's
                // board.
                Board b = new Board();
                b.setObjectId(userBoard.getBoardId());
                this.presenter = new SelectFilesPresenterImpl();
                this.presenter.initialize(b);
            }
        }
        // The adapter is created before any view exists, so presenter callbacks can fill it as
        // soon as the view is attached.
        this.adapter = new SelectFilesAdapter(this);
        this.adapter.registerAdapterDataObserver(this.adapterObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return this.mRootView;
    }

    @Override
    public void onDestroy() {
        // Removes the observer that was registered in onCreate before the fragment goes away.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this.adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.emptyView = (TextView) view.findViewById(android.R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        this.createFolderButton.setTextColor(BrandingManager.getInstance().getBrandingColor2());
        this.createFolderButton.setOnClickListener(this);
        this.actionButton = (Button) view.findViewById(R.id.btn_action);
        this.actionButton.setTextColor(BrandingManager.getInstance().getBrandingColor2());
        this.actionButton.setOnClickListener(this);
        String actionType = getActionType();
        // The action type sets the button label and is stored as the button's tag. Any other or
        // missing type hides the button, so the confirm dialog cannot be opened.
        if ("action_copy".equals(actionType) || "action_copy_pages".equals(actionType) || "action_copy_feed_resource".equals(actionType)) {
            this.actionButton.setTag(actionType);
            this.actionButton.setText(R.string.Copy_here);
        } else if ("action_move_files".equals(actionType)) {
            this.actionButton.setTag("action_move_files");
            this.actionButton.setText(R.string.Move_here);
        } else if ("action_move_pages".equals(actionType)) {
            this.actionButton.setTag("action_move_pages");
            this.actionButton.setText(R.string.Move_here);
        } else if ("action_save".equals(actionType) || "action_snap_screen".equals(actionType) || "action_snap_page".equals(actionType)) {
            this.actionButton.setTag(actionType);
            this.actionButton.setText(R.string.Save_here);
        } else {
            this.actionButton.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ListDividerDecoration decor = new ListDividerDecoration(getActivity(), null);
        decor.setDividerListener(this);
        this.recyclerView.addItemDecoration(decor);
        this.recyclerView.setLayoutManager(layoutManager);
        // Starts the adapter outside selection mode; setSelectionMode does nothing if it is
        // already in that mode.
        this.adapter.setSelectionMode(false);
        this.recyclerView.setAdapter(this.adapter);
        // The view is attached last, so the presenter calls back into a list and adapter that are
        // already wired.
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    @Override
    public boolean shouldSkipDivider(RecyclerView parent, int dividerPos, long headerId) {
        return false;
    }

    private void setStackBarVisible(boolean visible) {
        // Works only when the host is an MXStackActivity; any other host is left unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!visible) {
                ((MXStackActivity) activity).getActionBarView().setVisibility(View.GONE);
            } else {
                ((MXStackActivity) activity).getActionBarView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateTitle(Folder folder) {
        // Until configure in getActionBarConfig stores the bar, title updates are dropped, and
        // configure then reapplies the title from selectedFolder. A null folder, or one with an
        // empty name, shows the Select Folder string.
        if (this.actionBar != null) {
            if (folder == null || TextUtils.isEmpty(folder.getName())) {
                this.actionBar.setTitle(R.string.Select_Folder);
            } else {
                this.actionBar.setTitle(folder.getName());
            }
        }
    }

    @Override
    public void onCurrentFolderChanged(Folder newFolder) {
        updateTitle(newFolder);
    }

    @Override
    public void onFolderUpdated(Folder oldFolder, Folder newFolder) {
    }

    @Override
    public void showFolderContents(List<Folder> folders, List<Document2> documents) {
        if (this.adapter != null) {
            this.adapter.clearItems();
            if (folders != null) {
                for (Folder folder : folders) {
                    this.adapter.addFolder(folder);
                }
            }
            if (documents != null) {
                for (Document2 document : documents) {
                    this.adapter.addFile(document);
                }
            }
            this.adapter.sortAndNotify();
        }
    }

    @Override
    public void onFoldersAdded(List<Folder> folders) {
        if (folders != null && this.adapter != null) {
            for (Folder folder : folders) {
                if (folder != null) {
                    this.adapter.addFolder(folder);
                    this.adapter.sortAndNotify();
                }
            }
        }
    }

    /**
     * Casts the item's entity to Folder, so it must only receive folder items, which onItemClick
     * ensures.
     */
    private void openItem(FileItem fileItem) {
        if (fileItem != null) {
            showFolder((Folder) fileItem.getEntity());
        }
    }

    @Override
    public void showFolder(Folder folder) {
        if (this.presenter != null) {
            this.selectedFolder = folder;
            this.presenter.openFolder(folder);
        }
        if (this.selectFolderMode) {
            if (folder != null) {
                setStackBarVisible(true);
            } else {
                setStackBarVisible(false);
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position, long id) {
    }

    @Override
    public void onItemCheckedChanged(View v, int position, long id, boolean selected) {
    }

    @Override
    public void onItemActionClick(View v, int position, long id) {
    }

    /**
     * The position indexes the adapter's sorted list; headers and file rows are ignored, and only
     * folders are opened.
     */
    @Override
    public void onItemClick(View v, int position, long id) {
        if (this.adapter != null) {
            FileItem item = this.adapter.getItem(position);
            if (item != null && item.isFolder()) {
                openItem(item);
            }
        }
    }

    @Override
    public void onItemDetailClick(View v, int position, long id) {
    }

    @Override
    public void onItemInserted(int position) {
    }

    @Override
    public void onItemChanged(int position) {
    }

    private void showConfirmDialog() {
        // The title follows the action type, and the save and snap actions get no title. The
        // message names the target: the current folder, else the board's display name, else
        // nothing.
        AlertDialogFragment.DialogBuilder dlgBuilder = new AlertDialogFragment.DialogBuilder(getActivity());
        String actionType = getActionType();
        if ("action_copy".equals(actionType) || "action_copy_pages".equals(actionType) || "action_copy_feed_resource".equals(actionType)) {
            dlgBuilder.setTitle(R.string.Copy_to);
        } else if ("action_move_files".equals(actionType)) {
            dlgBuilder.setTitle(R.string.Move_to);
        } else if ("action_move_pages".equals(actionType)) {
            dlgBuilder.setTitle(R.string.Move_to);
        }
        if (this.selectedFolder != null) {
            dlgBuilder.setMessage(this.selectedFolder.getName());
        } else {
            UserBoard userBoard = getUserBinder();
            if (userBoard != null) {
                dlgBuilder.setMessage(SessionUtils.getDisplayName(userBoard));
            }
        }
        // getView returns null for this dialog's tag, so the dialog has no custom content.
        dlgBuilder.setViewProvider(this);
        dlgBuilder.setPositiveButton(R.string.OK, this);
        dlgBuilder.setNegativeButton(R.string.Cancel, this);
        // onClickPositive matches this tag to tell which dialog was answered.
        super.showDialog(dlgBuilder.build(), "action_confirm_dlg");
    }

    private void showCreateFolderDialog() {
        AlertDialogFragment.DialogBuilder dlgBuilder = new AlertDialogFragment.DialogBuilder(getActivity());
        dlgBuilder.setTitle(R.string.Folder_Name);
        dlgBuilder.setViewProvider(this);
        dlgBuilder.setPositiveButton(R.string.Done, this);
        dlgBuilder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(dlgBuilder.build(), "create_folder_dlg");
    }

    @Override
    public View getView(AlertDialogFragment adf) {
        // Only the create-folder dialog gets content: a layout holding an EditText with a hint,
        // which onClickPositive reads back.
        if ("create_folder_dlg".equals(adf.getTag())) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            ((EditText) v.findViewById(R.id.editText)).setHint(R.string.Enter_Folder_Name);
            return v;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment adf) {
        String tag = adf.getTag();
        EditText editText;
        String text;
        // An empty name creates no folder, but the keyboard is hidden either way.
        if ("create_folder_dlg".equals(tag)) {
            editText = (EditText) adf.getContentView().findViewById(R.id.editText);
            text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                if (this.presenter != null) {
                    this.presenter.createFolder(text);
                }
            }
            KeyboardUtils.hideKeyboard(getActivity(), editText);
        } else if ("action_confirm_dlg".equals(tag)) {
            // Runs the action with the board and the full argument bundle, then closes the
            // activity even when there is no presenter.
            if (this.presenter != null) {
                this.presenter.confirmAction(getUserBinder(), getArguments());
            }
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean onCreate) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                SelectFilesFragment.this.actionBar = actionBarView;
                SelectFilesFragment.this.updateTitle(SelectFilesFragment.this.selectedFolder);
                actionBarView.setLeftButtonText(R.string.Back);
                // In select-folder mode the Back label is still set, but the button is hidden.
                if (SelectFilesFragment.this.selectFolderMode) {
                    actionBarView.hideLeftButton();
                }
                actionBarView.setRightButtonText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back moves up one level, from a folder to its parent, and a null parent means the top
        // level. At the top level it finishes the activity in select-folder mode and otherwise
        // navigates back.
        if (id == R.id.btn_left_text) {
            if (this.selectedFolder != null) {
                showFolder(this.selectedFolder.getParentFolder());
            } else if (this.selectFolderMode) {
                NavigationUtils.finishActivity(getActivity());
            } else {
                NavigationUtils.goBack(getActivity());
            }
        } else if (id == R.id.btn_action) {
            showConfirmDialog();
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // Cancel finishes with result code 0, which Android defines as RESULT_CANCELED, and
            // returns no data.
            NavigationUtils.finishWithResult(getActivity(), 0, null);
        }
    }
}
