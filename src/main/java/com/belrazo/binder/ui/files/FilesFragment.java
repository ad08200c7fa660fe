/*
 * Shows the files and folders of one binder in a list or grid and lets the user browse into
 * folders, sort, select several files and act on them through menus and dialogs. User actions go
 * to a FilesPresenter created in onCreate, and results come back through the FilesView callbacks,
 * which update the FilesAdapter and the surrounding buttons and panels. The fragment is itself the
 * click, popup and dialog listener, so every dialog is told apart by its tag string in getView and
 * onClickPositive, and carries the ids it needs in its arguments Bundle. Shared fields such as
 * selectionMode, pendingEntity, menuSignatureFile and selectedSignatureFile hold state between a
 * user action and its later callback. onCreate must build the presenter before onViewCreated
 * creates the adapter and attaches the view.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.fileimport.AddFileFragment;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.modules.files.list.FileListHost;
import com.belrazo.binder.fileselect.SelectFilesFragment;
import com.belrazo.binder.modules.share.ShareHelper;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.files.sign.DeclineReasonFragment;
import com.belrazo.binder.ui.files.sign.SignActivitiesFragment;
import com.belrazo.binder.ui.pageview.SignPageFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ShareUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.AttachmentVo;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.EntityVo;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ListDividerDecoration;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import icepick.Icepick;

import org.parceler.Parcels;

/**
 * Implements every listener interface itself, so dialogs, popups and adapters all call back into
 * this one object. Dialog callbacks are told apart by the tag string passed to showDialog:
 * "create_folder_dlg", "create_todo_dlg", "rename_file_dlg", "delete_file_dlg" and
 * "cancel_uploading_dlg".
 */
public class FilesFragment extends BaseFragment2 implements FilesView, View.OnClickListener, AdapterView.OnItemClickListener, FileListHost.FileListListener, android.support.v7.widget.PopupMenu.OnMenuItemClickListener, ListDividerDecoration.DividerListener, AlertDialogFragment.DialogListener {
    /**
     * Used only as the log tag for this class's log calls.
     */
    private static final String FRAGMENT_TAG = "files_fragment";
    /**
     * Index of the ViewFlipper child that shows the normal file list; showPage passes it straight
     * to setDisplayedChild, so it must match the child order in the layout.
     */
    private static final int PAGE_FILE_LIST = 0;
    /**
     * Index of the ViewFlipper child holding the multi-selection action panel; enterSelectionMode
     * flips to it and cancelSelection flips back to the list page.
     */
    private static final int PAGE_ADD_SELECTION_PANEL = 1;
    /**
     * Created in onViewCreated and registered on fileAdapter so that any change, insert or removal
     * re-runs updateEmptyState; onDestroy unregisters it.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Built in onCreate from the arguments with only its object id set, and null if neither
     * "binder_id" nor "UserBinderVO" was supplied. onViewCreated and onFilesLoaded read
     * binder.isHighAccess(), so view setup requires it to be non-null.
     */
    private Board binder;
    /**
     * Created in onCreate only when a binder was found, and set back to null in onDestroy; this is
     * why nearly every use is guarded by a null check.
     */
    private FilesPresenter presenter;
    /**
     * True while the multi-selection panel is shown. While it is true, isFolderVisible and
     * isFileVisible reject every entity, so presenter change events leave the adapter untouched.
     */
    private boolean selectionMode;
    private FilesAdapter fileAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager listLayoutManager;
    private ImageView viewModeView;
    private TextView sortTypeView;
    private ImageView sortDropdownView;
    /**
     * Current sort key, DATE by default; pushed to the adapter in onViewCreated and showSortMenu,
     * and passed to ActivityLauncher.launchFile so the opened file viewer uses the same order.
     */
    FilesAdapter.SortType mSortType = FilesAdapter.SortType.DATE;
    /**
     * Current sort direction, DESC by default to match DATE; showSortMenu resets it whenever the
     * sort key changes.
     */
    FilesAdapter.SortOrder mOrdering = FilesAdapter.SortOrder.DESC;
    private TextView folderNameView;
    private View backToParentView;
    private View listHeaderView;
    private ListDividerDecoration itemDecoration;
    private View emptyView;
    // bottom panels
    private ViewFlipper flipper;
    /**
     * Child fragment hosted in add_page_container. It is created once on a fresh start and found
     * again after recreation, and it is told the current folder in onCurrentFolderChanged.
     */
    private AddFileFragment addPageFragment;
    private Button selectButton;
    private Button addFileButton;
    private Button selectAllButton;
    private Button cancelButton;
    private View addPageContainer;
    private TextView selectedNumView;
    private ImageButton closePanelButton;
    /**
     * Kept while the cancel-upload confirmation is shown so onFilesConverted can close it once the
     * upload it refers to has finished; onDestroy drops the reference.
     */
    private AlertDialogFragment uploadCancelDialog;
    /**
     * Used only by onCopyCompleted to open the binder the files were copied into, when the
     * copy-event listener is absent and the resource flag allows it.
     */
    private ConversationDetailListener conversationNavigator;

    /**
     * File waiting for download. handleFileMenuAction sets it before calling exportSelectedFile,
     * and only the two download callbacks clear it.
     */
    private Document2 pendingEntity = null;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Looked up in onCreate from ActionListenerManager by board id; when it supplies listeners,
     * they take over add-file, share and copy/move events, and its 2FA listener gates the file
     * menu, add and select actions.
     */
    private ChatControllerImpl chatController;
    /**
     * Chat settings from chatController; when null, share and download depend only on the
     * presenter and the other checks, with no extra config limit.
     */
    private ChatConfig chatConfig;
    private ParticipantListAdapter mentionAdapter;

    /**
     * Sign file picked by onSignFile or onSignActivities; onActivityResult later declines this
     * file with the reason the user entered.
     */
    private SignatureFile selectedSignatureFile;
    /**
     * Sign file whose action menu is currently open. onSignFilesChanged uses it to close a menu
     * that has gone stale, and the menu's dismiss listener clears it.
     */
    private SignatureFile menuSignatureFile;
    private ProgressBar loadingBar;
    private BrandingStateImageView deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    /**
     * Display name of a sign file's creator, captured when the file or its activities are opened
     * and used in the onSignFileDeleted message.
     */
    private String ownerName;
    private AlertDialog fileActionDialog;
    private TextView emptyTitleView;
    /**
     * Current folder wrapped as a TaskVo, or null at the root. If it is non-null when
     * onViewCreated runs, the fragment navigates back into that folder.
     */
    Parcelable mParcelable;
    /**
     * Creates the fragment without arguments; onCreate builds a binder and presenter only if the
     * caller later supplies "binder_id" or "UserBinderVO".
     */
    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    /**
     * loadingBar stays null until onViewCreated, so calls made before the view exists do nothing.
     */
    @Override
    public void showProgress() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the selection widgets first so the panel shows current counts and button states
     * before it is flipped into view; does nothing to the flipper before the view exists.
     */
    private void showPage(int page) {
        updateSelectionUi();
        if(flipper != null) {
            if (page == PAGE_FILE_LIST) {
                flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
                flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            } else {
                flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
                flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            }
            flipper.setDisplayedChild(page);
        }
    }

    /**
     * Needs selectedNumView, so it may only run after onViewCreated. It sets the flag before
     * flipping so the visibility filters reject presenter events from then on.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (fileAdapter != null) {
            fileAdapter.setSelectionMode(true);
        }
        showPage(PAGE_ADD_SELECTION_PANEL);
    }

    /**
     * Closes the add-file panel and returns the toolbar to its idle state, showing the add button
     * only when the presenter reports the binder as editable.
     */
    private void hideActionPanels() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if (addFileButton != null) {
            final boolean canEdit = presenter != null && presenter.isEditable();
            addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
        // Must come after the panel is set to GONE, because updateEmptyState shows the select
        // button only while add_page_container is GONE.
        updateEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }

        // Resets the add-file fragment to its top so it opens from the start the next time the
        // panel is shown.
        if (addPageFragment != null) {
            addPageFragment.scrollToTop();
        }
    }

    /**
     * Recomputes the selection badge and the enabled and visible state of move, share, delete and
     * select-all from the adapter's current selection and the presenter's permissions. It runs on
     * every selection change and every page flip.
     */
    private void updateSelectionUi() {
        boolean enabled = presenter != null && presenter.isEditable();
        List<Document2> selectedEntities = null;

        boolean selected = false;
        if (fileAdapter != null) {
            selectedEntities = fileAdapter.getSelectedEntities();
            if (selectedEntities != null) {
                // With at least one file selected, the badge takes the branding color filter;
                // otherwise it turns grey, using the lighter grey for dark mode on Android Q and
                // above.
                if (selectedEntities.size() > 0) {
                    selectedNumView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    int col = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && getContext() != null
                            && KeyboardUtils.isDarkModeEnabled(getContext())
                            ? BinderSdkManager.getColor(R.color.mxGrey40)
                            : BinderSdkManager.getColor(R.color.mxGrey08);
                    // LightingColorFilter multiplies each channel by the first color and then adds
                    // the second; with Color.BLACK the product is zero, so the badge becomes a
                    // flat fill of col.
                    selectedNumView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, col));
                }
                // For three selected files this shows "3 " followed by the localized SELECTED
                // string.
                selectedNumView.setText(
                        selectedEntities.size() + " "
                                + BinderSdkManager.getLocalizedString(R.string.SELECTED));
                selected = !selectedEntities.isEmpty();
                hasUncompletedFiles(selectedEntities);
                selectedEntities.isEmpty();
            }
        }

        // Move needs only a non-empty selection; showMoveCopyMenu then decides whether Move or
        // only Copy is offered.
        if (moveButton != null) {
            moveButton.setEnabled(selected);
        }

        // Visibility and enabled state are kept apart: share is visible when sharing is allowed by
        // the presenter, by chatConfig if present, and the binder is editable, but it is enabled
        // only when something is also selected. For example, editable and shareable with no
        // selection gives a visible but disabled button.
        if (shareButton != null) {
            boolean canShare = presenter != null && presenter.isShareAllowed();
            if (chatConfig != null) {
                canShare = canShare && chatConfig.isShareFileEnabled();
            }
            shareButton.setEnabled(presenter != null && presenter.isEditable() && selected);
            shareButton.setVisibility((canShare && enabled) ? View.VISIBLE : View.GONE);
        }

        // Delete is enabled only for an editable binder with a non-empty selection. Inside a sign
        // folder it is visible only when canMoveFiles is true; elsewhere it is visible whenever
        // the binder is editable.
        if (deleteButton != null) {
            if (presenter != null && presenter.isEditable() && selected) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
            if (presenter != null && presenter.isSignFolder()) {
                if (presenter != null) {
                    deleteButton.setVisibility(presenter.canMoveFiles() ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
        // Label and tag flip together; toggleSelectAll reads the tag, so the two must stay in
        // step.
        if (selectAllButton != null) {
            boolean isAllSelected = fileAdapter != null && fileAdapter.isAllSelected();
            selectAllButton.setText(isAllSelected ? R.string.DESELECT : R.string.Select_All);
            selectAllButton.setTag(isAllSelected ? "deselect" : "select_all");
        }
    }

    // true when every non-null file has a non-zero upload state
    private boolean hasUncompletedFiles(List<Document2> selectedEntities) {
        // A null or empty list returns false, and a single file with upload state 0 also returns
        // false.
        if (selectedEntities != null && !selectedEntities.isEmpty()) {
            for (Document2 file : selectedEntities) {
                if (file != null && file.getUploadState() == 0) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * The clicked button's tag, set by updateSelectionUi, chooses between select-all and deselect.
     * It also forces selection mode on; any other tag leaves the selection as it was but still
     * refreshes the UI.
     */
    private void toggleSelectAll(View view) {
        String tag = (String) view.getTag();
        selectionMode = true;
        if (fileAdapter != null) {
            fileAdapter.setSelectionMode(true);
            if ("select_all".equals(tag)) {
                fileAdapter.selectAll();
            } else if ("deselect".equals(tag)) {
                fileAdapter.deselectAll();
            }
        }
        updateSelectionUi();
    }

    /**
     * Only the three known sort types change the label; any other value leaves the previous text.
     * It needs sortTypeView, which is looked up in onViewCreated before the first call.
     */
    private void updateSortLabel() {
        if (mSortType == FilesAdapter.SortType.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FilesAdapter.SortType.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FilesAdapter.SortType.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }
    }

    /**
     * mLastViewMode 0 means list and 1 means grid. Passing true makes the show method save the new
     * mode under "file_view_mode" so later fresh starts use it.
     */
    private void toggleViewMode() {
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            showGridView(true);
        } else {
            mLastViewMode = 0;
            showListView(true);
        }
    }

    /**
     * Only flips the field; the caller must push the new order to the adapter and refresh it.
     */
    private void toggleOrdering() {
        if (mOrdering == FilesAdapter.SortOrder.ASC) {
            mOrdering = FilesAdapter.SortOrder.DESC;
        } else {
            mOrdering = FilesAdapter.SortOrder.ASC;
        }
    }

    /**
     * Loaded from DraftStore key "file_view_mode" (default 1, grid) on a fresh start;
     * toggleViewMode and onFolderSelected read it.
     */
    int mLastViewMode;

    /**
     * Header view-mode control from the list host; same effect as tapping iv_view_mode.
     */
    @Override
    public void onViewModeClick(View view, int position, long id) {
        toggleViewMode();
    }

    /**
     * Looks the item up at once, then shows its action menu either directly or only after the chat
     * controller's 2FA listener reports a pass. A 2FA failure or error is only logged and no menu
     * appears.
     */
    @Override
    public void onItemMenuClick(View row, int position, long id) {
        if (fileAdapter == null) {
            return;
        }
        final FileItem item = fileAdapter.getItem(position);

        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(row, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean isPassed) {
                    com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", isPassed);
                    if (isPassed) {
                        showFileMenu(item);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    com.belrazo.util.Log.e(FRAGMENT_TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment add file 2FA: no 2FA required");
            showFileMenu(item);
        }

    }

    /**
     * Builds the per-item action menu. Each allowed action goes into a SparseIntArray as action id
     * to label string, KeyboardUtils.createAdapter turns it into list rows, and a click reads the
     * row's item id back as the action. A SparseIntArray holds each key once and keeps keys in
     * ascending order, so putting the same action twice only replaces its label.
     */
    private void showFileMenu(final FileItem item) {
        if (item == null || item.getEntity() == null) {
            return;
        }

        // Null for folders; for files and sign files it holds the entity for the page-based checks
        // below.
        Document2 file = item.getEntity() instanceof Document2 ? (Document2) item.getEntity() : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(item.getName());

        ArrayAdapter adapter;

        final SparseIntArray actions = new SparseIntArray();

        // Folders get no File Info entry.
        if (!item.isFolder()) {
            actions.put(ACTION_OPEN_DETAIL, R.string.File_Info);
        }

        final boolean isEditable = presenter != null && presenter.isEditable();
        // Remembers the sign file so onSignFilesChanged can close this menu if the file changes.
        // Sign Activities is offered only for statuses 30, 40 or 0.
        if (item.isSignFile()) {
            SignatureFile signatureFile = (SignatureFile) item.getEntity();
            menuSignatureFile = signatureFile;
            if (signatureFile.getStatus() == 30 || signatureFile.getStatus() == 40
                    || signatureFile.getStatus() == 0) {
                actions.put(ACTION_SIGN_ACTIVITIES, R.string.Sign_Activities);
            }
        }

        // Move and Copy are offered only for plain files. Move also needs edit rights, and inside
        // a sign folder canMoveFiles as well, while Copy needs no edit rights.
        if (!item.isFolder() && !item.isSignFile()) {
            if (isEditable) {
                if (presenter != null && presenter.isSignFolder()) {
                    if (presenter != null && presenter.canMoveFiles()) {
                        actions.put(ACTION_MOVE, R.string.Move_to);
                    }
                } else {
                    actions.put(ACTION_MOVE, R.string.Move_to);
                }
            }
            actions.put(ACTION_COPY, R.string.Copy_to);

            // Copy address appears only when LinkUtil yields a non-empty address for the file's
            // first page.
            if (file != null && !TextUtils.isEmpty(LinkUtil.getCopyableAddress(file.getFirstPage()))) {
                actions.put(ACTION_COPY_ADDRESS, R.string.copy_address);
            }
        }

        // Share, to-do, rotate, rename and delete are offered only on an editable binder.
        if (isEditable) {
            boolean canShare = presenter != null && presenter.isShareAllowed();
            if (chatConfig != null) {
                canShare = canShare && chatConfig.isShareFileEnabled();
            }
            // Share is offered for any non-sign item, or for a pending sign file that already has
            // a converted PDF; a finished sign file gets no Share entry.
            if (canShare && (!item.isSignFile() || (item.isPending() && ((SignatureFile) item.getEntity()).getConvertedPdf() != null))) {
                actions.put(ACTION_SHARE, R.string.Share);
            }
            if (!item.isFolder()) {
                if (presenter != null && presenter.canAddTodo() && !item.isSignFile()) {
                    actions.put(ACTION_ADD_TODO, R.string.Add_a_To_Do);
                }
                if (file != null && LinkUtil.isRotatable(file.getFirstPage()) && !item.isSignFile()) {
                    actions.put(ACTION_ROTATE, R.string.Rotate);
                }
            }
            // Sign files can be renamed or deleted only by their creator and only once they are no
            // longer pending; delete inside a sign folder also needs canMoveFiles.
            if (item.isSignFile()) {
                if (((SignatureFile) item.getEntity()).getCreator().isMyself() && !item.isPending()) {
                    actions.put(ACTION_RENAME, item.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                    if (presenter != null && presenter.isSignFolder()) {
                        if (presenter != null && presenter.canMoveFiles()) {
                            actions.put(ACTION_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    } else {
                        actions.put(ACTION_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                }
            } else {
                // Items of type 10 cannot be renamed, but can still be deleted under the rules
                // below.
                if (item.getType() != 10) {
                    actions.put(ACTION_RENAME, item.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                }
                if (presenter != null && presenter.isSignFolder()) {
                    if (presenter != null && presenter.canMoveFiles()) {
                        actions.put(ACTION_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                } else {
                    actions.put(ACTION_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                }
            }
        }

        // Download needs content (the converted PDF for a pending sign file, the binder file
        // otherwise, or at least one page), a network connection, note permission and the storage
        // write permission. It is further limited by chatConfig when present and by the same
        // sign-file rule as Share.
        boolean hasPages = file != null && LinkUtil.hasPages(file.getPages());
        BinderFile binderFile = item.getBinderFile();
        if (((item.isPending() ? ((SignatureFile) item.getEntity()).getConvertedPdf() : binderFile) != null || hasPages)
                && KeyboardUtils.isNetworkAvailable(getActivity())
                && MeetPermissions.isNoteAllowed()
                && NavigationUtils.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if ((chatConfig == null || chatConfig.isDownloadEnabled())
                    && (!item.isSignFile() || (item.isPending() && ((SignatureFile) item.getEntity()).getConvertedPdf() != null))) {
                actions.put(ACTION_DOWNLOAD, R.string.Download);
            }

        }
        adapter = KeyboardUtils.createAdapter(getActivity(), actions);
        final ArrayAdapter fAdapter = adapter;

        // The dialog click turns the row position into the action id; folders go to
        // handleMenuAction, which handles only rename, share and delete, and everything else goes
        // to handleFileMenuAction.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int action = (int) fAdapter.getItemId(which);
                if (item.isFolder()) {
                    handleMenuAction(item, action);
                } else
                    handleFileMenuAction(item, action);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dismiss listener clears both references so a later onSignFilesChanged does not
        // dismiss a dialog that is already gone.
        fileActionDialog = builder.show();
        fileActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileActionDialog = null;
                menuSignatureFile = null;
            }
        });
    }


    /**
     * Action ids double as SparseIntArray keys and adapter row ids, so each must be unique;
     * OPEN_DETAIL is negative so its key sorts before the others.
     */
    private static final int ACTION_OPEN_DETAIL = -10;
    private static final int ACTION_MOVE = 0;
    private static final int ACTION_COPY = 1;
    private static final int ACTION_COPY_ADDRESS = 2;
    private static final int ACTION_SIGN_ACTIVITIES = 3;
    private static final int ACTION_SHARE = 4;
    private static final int ACTION_ADD_TODO = 5;
    private static final int ACTION_ROTATE = 6;
    private static final int ACTION_RENAME = 7;
    private static final int ACTION_DELETE = 8;
    private static final int ACTION_DOWNLOAD = 9;

    /**
     * Folder menu actions; any other action id is ignored.
     */
    private void handleMenuAction(final FileItem item, int action) {
        switch (action) {
            case ACTION_RENAME: {
                showRenameDialog(item);
                break;
            }
            case ACTION_SHARE: {
                shareFile(item);
                break;
            }
            case ACTION_DELETE:
                showDeleteDialog(item);
                break;
        }
    }

    /**
     * File menu actions. Move and copy wrap the single file in a list so they share the batch
     * paths used by the selection panel.
     */
    private void handleFileMenuAction(FileItem item, int action) {
        final Document2 file = item.getEntity() instanceof Document2 ? (Document2) item.getEntity() : null;
        switch (action) {
            case ACTION_OPEN_DETAIL: {
                showFileInfo(item);
                break;
            }
            case ACTION_SIGN_ACTIVITIES: {
                openFileDetail(item);
                break;
            }
            case ACTION_MOVE: {
                if (file != null) {
                    List<Document2> files = new ArrayList<>();
                    files.add(file);
                    moveSelectedFiles(files);
                }
                break;
            }
            case ACTION_COPY: {
                if (file != null) {
                    List<Document2> files = new ArrayList<>();
                    files.add(file);
                    copySelectedFiles(files);
                }
                break;
            }
            case ACTION_COPY_ADDRESS: {
                break;
            }
            case ACTION_SHARE: {
                shareFile(item);
                break;
            }
            case ACTION_ADD_TODO: {
                addTodoDialog(item);
                break;
            }
            case ACTION_ROTATE: {
                rotateFile(item);
                break;
            }
            case ACTION_RENAME: {
                showRenameDialog(item);
                break;
            }
            case ACTION_DELETE:
                showDeleteDialog(item);
                break;
            case ACTION_DOWNLOAD:
                if (file != null) {
                    // The file is stored before exportSelectedFile because the download runs
                    // later, inside the permission callback.
                    pendingEntity = file;
                    exportSelectedFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens FileInfoFragment. For Document2 entities the vo's selected flag marks whether it is a
     * sign file; other entities open with an empty bundle.
     */
    private void showFileInfo(FileItem item) {
        if (item == null) {
            com.belrazo.util.Log.w(FRAGMENT_TAG, "onMenuFileInfo: file invalid!");
            return;
        }

        Bundle bundle = new Bundle();
        BaseEntity entity = item.getEntity();
        if (entity instanceof Document2) {
            SignatureVo vo = new SignatureVo();
            vo.setSelected(entity instanceof SignatureFile);
            vo.applyEntity((Document2) entity);
            bundle.putParcelable("vo", Parcels.wrap(vo));
        }
        NavigationUtils.startFragment(getContext(), MXStackActivity.class, FileInfoFragment.class, bundle);
    }

    /**
     * Pending items get a generic error instead of a dialog. Otherwise only the id and object id
     * are packed under "entity": a TaskVo for a folder, or a SignatureVo with selected set for a
     * sign file. onClickPositive rebuilds the entity from that, and the "entity" key tells this
     * single-item delete apart from the batch delete that shares the tag.
     */
    private void showDeleteDialog(FileItem item) {
        if (item == null) {
            return;
        }

        if (item.isPending()) {
            showGenericError();
            return;
        }

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        if (item.isFolder()) {
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
        } else {
            builder.setTitle(R.string.Dlg_title_delete_file);
            builder.setMessage(item.isSignFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        BaseEntity entity = item.getEntity();
        if (entity instanceof Folder) {
            // A TaskVo is how onClickPositive recognises a folder in this dialog's arguments.
            EntityVo vo = new TaskVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof Document2) {
            SignatureVo vo = new SignatureVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            if (item.isSignFile()) {
                vo.setSelected(true);
            }
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setArguments(args);
        super.showDialog(builder.build(), "delete_file_dlg");
    }

    /**
     * Same packing as showDeleteDialog, plus "defaultText", the item name without its extension,
     * which getView puts into the edit field. Registering this as view provider and dismiss
     * listener lets getView build the field and the keyboard be hidden on close.
     */
    private void showRenameDialog(FileItem item) {
        if (item == null) {
            return;
        }

        if (item.isPending()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        if (item.isFolder()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setViewProvider(this);
        builder.setDismissListener(this);
        Bundle args = new Bundle();
        args.putString("defaultText", FileTypeHelper.removeExtension(item.getName()));
        BaseEntity entity = item.getEntity();
        if (entity instanceof Folder) {
            EntityVo vo = new TaskVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof Document2) {
            SignatureVo vo = new SignatureVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            if (item.isSignFile()) {
                vo.setSelected(true);
            }
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setArguments(args);
        super.showDialog(builder.build(), "rename_file_dlg");
    }

    /**
     * Only Document2 entities can be rotated; any other entity, or a null presenter, does nothing.
     */
    private void rotateFile(FileItem item) {
        if (item == null) {
            return;
        }
        BaseEntity entity = item.getEntity();
        if (entity instanceof Document2) {
            if (presenter != null) {
                presenter.rotateFile((Document2) entity);
            }
        }
    }

    /**
     * The presenter prepares the share and answers through onShare or onShareError.
     */
    private void shareFile(FileItem item) {
        if (item == null) {
            com.belrazo.util.Log.w(FRAGMENT_TAG, "onMenuShare(), no share object.");
            return;
        }
        if (presenter != null) {
            BaseEntity entity = item.getEntity();
            if (entity instanceof Folder) {
                presenter.shareFolder((Folder) entity);
            } else if (entity instanceof Document2) {
                presenter.shareFile((Document2) entity);
            }
        }
    }

    /**
     * Expects a non-null item. The Done button starts disabled until getView's TextWatcher sees
     * non-blank text. The entity is packed as a SignatureVo for a Document2 or an AttachmentVo for
     * a BinderPage, and onClickPositive uses that type to rebuild what it attaches to the new
     * to-do.
     */
    private void addTodoDialog(FileItem item) {

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setDismissListener(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setPositiveButtonEnabled(false);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setViewProvider(this);
        Bundle args = new Bundle();
        BaseEntity entity = item.getEntity();
        if (entity instanceof Document2) {
            EntityVo vo = new SignatureVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderPage) {
            EntityVo vo = new AttachmentVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }

        builder.setArguments(args);
        super.showDialog(builder.build(), "create_todo_dlg");
    }

    /**
     * Null folders are skipped, and so is every folder while selection mode is on.
     */
    private boolean isFolderVisible(Folder folder) {
        if (folder == null) {
            return false;
        }

        return !selectionMode;
    }

    /**
     * Same rule as isFolderVisible, applied to file events.
     */
    private boolean isFileVisible(Document2 file) {
        if (file == null) {
            return false;
        }

        return !selectionMode;
    }

    /**
     * Shows either the empty view or the list, and hides the header and select button when empty.
     * The select button also needs the add panel closed. The empty title distinguishes the binder
     * root, where there is no current folder, from an empty subfolder; this relies on the
     * presenter being a FilesPresenterImpl.
     */
    private void updateEmptyState() {
        if (emptyView != null && fileAdapter != null) {
            boolean isEmpty = fileAdapter.isEmpty();
            boolean canEdit = presenter != null && presenter.isEditable();
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            if (selectButton != null) {
                selectButton.setVisibility((!isEmpty && addPageContainer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            }

            if (listHeaderView != null) {
                listHeaderView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            if (presenter != null && (emptyTitleView != null)) {
                if (((FilesPresenterImpl) presenter).getCurrentFolder() == null) {
                    emptyTitleView.setText(getString(R.string.No_Files_Uploaded));
                } else {
                    emptyTitleView.setText(getString(R.string.Empty_Folder));
                }
            }
        }
    }

    /**
     * Each visible folder is added and the adapter notified at once; the observer then re-runs
     * updateEmptyState.
     */
    @Override
    public void onFoldersAdded(List<Folder> folders) {
        if (folders != null && fileAdapter != null) {
            for (Folder folder : folders) {
                if (isFolderVisible(folder)) {
                    fileAdapter.addItem((BaseEntity) folder);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Existing folder entries are updated in place and the list refreshed after each one.
     */
    @Override
    public void onFoldersChanged(List<Folder> folders) {
        if (folders != null && fileAdapter != null) {
            for (Folder folder : folders) {
                if (isFolderVisible(folder)) {
                    fileAdapter.updateFolder(folder);
                    fileAdapter.refresh();
                }
            }
        }
    }

    /**
     * Removes each visible folder; skipped entirely while selecting.
     */
    @Override
    public void onFoldersRemoved(List<Folder> folders) {
        if (folders != null && fileAdapter != null) {
            for (Folder folder : folders) {
                if (isFolderVisible(folder)) {
                    fileAdapter.removeFolder(folder);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A file with convert state 10 only has its progress bar updated; any other visible file is
     * added to the adapter, which refreshes the item. For each file in the batch, including files
     * hidden by selection mode, an open cancel-upload dialog is closed when the file is a server
     * file whose object id and id match the dialog's arguments.
     */
    @Override
    public void onFilesConverted(List<Document2> files) {
        if (files != null && fileAdapter != null) {
            boolean needUpdateList = false;
            for (Document2 file : files) {
                if (isFileVisible(file)) {
                    if (file.getConvertState() == 10) {
                        // update progress instead.
                        updateUploadProgress(file);
                        needUpdateList = false;
                    } else {
                        needUpdateList = true;
                    }

                    if (needUpdateList) {
                        fileAdapter.addItem((BaseEntity) file);
                    }
                }
                if (uploadCancelDialog != null && uploadCancelDialog.isAdded()) {
                    Bundle bundle = uploadCancelDialog.getArguments();
                    String objectId = bundle.getString("objectId");
                    String id = bundle.getString("itemId");
                    if (file.isServerFile() && file.getObjectId().equals(objectId) && file.getId().equals(id)) {
                        uploadCancelDialog.dismiss();
                        uploadCancelDialog = null;
                    }
                }
            }
        }
    }

    /**
     * Adds only files the adapter does not already hold; files it already has are updated by the
     * single refresh at the end.
     */
    @Override
    public void onFilesUpdated(List<Document2> files) {
        if (files != null && fileAdapter != null) {
            for (Document2 file : files) {
                if (isFileVisible(file) && fileAdapter.findItem(file) == null) {
                    fileAdapter.addFile(file);
                }
            }
            fileAdapter.refresh();
        }
    }

    /**
     * Closes the open action menu when the sign file it was built for is in the changed list, so
     * stale actions cannot be picked; the dialog's dismiss listener then clears both fields.
     */
    @Override
    public void onSignFilesChanged(List<SignatureFile> files) {
        if (fileActionDialog != null && menuSignatureFile != null) {
            if (files.contains(menuSignatureFile)) {
                fileActionDialog.dismiss();
            }
        }
    }

    /**
     * Removes each visible deleted file; skipped entirely while selecting.
     */
    @Override
    public void onFilesDeleted(List<Document2> files) {
        if (files != null && fileAdapter != null) {
            for (Document2 file : files) {
                if (isFileVisible(file)) {
                    fileAdapter.removeItem(file);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onMembersUpdated(List<BoardUser> members) {
        MentionUtils.updateMentionMembers(mentionAdapter, members);
    }

    /**
     * Called when the add-file panel closes itself; returns the toolbar to idle.
     */
    @Override
    public void onPanelClosed() {
        hideActionPanels();
    }

    @Override
    public void refreshList() {
        if (fileAdapter != null) {
            fileAdapter.refresh();
        }
    }

    /**
     * Item ids map to actions: 0 adds a file, 1 creates a folder, 2 and 3 both enter selection
     * mode, and any other id is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch ((int) id) {
            case 0:
                onAddFileClicked();
                break;

            case 1:
                showCreateFolderDialog();
                break;

            case 2:
            case 3:
                onSelectClicked();
                break;

            default:
                break;
        }
    }

    /**
     * Tried in order: an external add-files listener, after recording the binder as the entity
     * binding; then the 2FA listener, which opens the panel only on a pass; otherwise the panel
     * opens directly.
     */
    private void onAddFileClicked() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MeetState.setEntityBinding(binder, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean isPassed) {
                    com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", isPassed);
                    if (isPassed) {
                        showAddFilePanel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    com.belrazo.util.Log.e(FRAGMENT_TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddFilePanel();
        }
    }

    /**
     * Opens the add-file panel and swaps the add and select buttons for the close button;
     * hideActionPanels reverses each of these steps.
     */
    private void showAddFilePanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }

        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Enters selection mode directly, or only after a passing 2FA check when the chat controller
     * provides a 2FA listener; errors are only logged.
     */
    private void onSelectClicked() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean isPassed) {
                    com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", isPassed);
                    if (isPassed) {
                        FilesFragment.this.enterSelectionMode();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    com.belrazo.util.Log.e(FRAGMENT_TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            com.belrazo.util.Log.i(FRAGMENT_TAG, "FilesFragment select file 2FA: no 2FA required");
            enterSelectionMode();
        }
    }

    /**
     * Any open add panel is closed before acting. An add item opens the create-folder dialog, a
     * folder is opened, and anything else is opened as a file.
     */
    @Override
    public void onItemClick(View row, int position, long id) {
        if (fileAdapter == null) {
            return;
        }

        FileItem item = fileAdapter.getItem(position);
        if (item == null) {
            return;
        }
        hideActionPanels();
        if (item.isAddItem()) {
            showCreateFolderDialog();
        } else if (item.isFolder()) {
            openFolder(item);
        } else {
            openFileItem(item);
        }
    }

    /**
     * Folder navigation is blocked while the adapter is in multi-select mode.
     */
    private void openFolder(FileItem item) {
        if (fileAdapter != null && fileAdapter.isMultiSelectMode()) {
            com.belrazo.util.Log.w(FRAGMENT_TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }
        if (item != null) {
            Folder folder = (Folder) item.getEntity();
            navigateToFolder(folder);
        }
    }

    /**
     * Returning false refuses the long press for uploading, loading and folder items; any other
     * item accepts it.
     */
    @Override
    public boolean onItemLongPress(RecyclerView parent, int position, long id) {
        if (fileAdapter == null) {
            return false;
        }

        FileItem item = fileAdapter.getItem(position);
        if (item == null) {
            return false;
        }

        // disable long press action of Uploading/Loading/Folder files.
        if (item.isUploading() || item.isLoading() || item.isFolder()) {
            return false;
        }
        return true;
    }

    @Override
    public void onSelectionChanged(View row, int position, long id, boolean selected) {
        updateSelectionUi();
    }

    /**
     * Only Document2 items can have their upload cancelled.
     */
    @Override
    public void onCancelUploadClick(View row, int position, long id) {
        if (fileAdapter == null) {
            return;
        }
        FileItem item = fileAdapter.getItem(position);
        if (item != null) {
            BaseEntity entity = item.getEntity();
            if (entity instanceof Document2) {
                showCancelUploadDialog((Document2) entity);
            }
        }
    }

    /**
     * Needs selectedNumView, so it may only run after onViewCreated. It clears the flag first so
     * change events are accepted again, resets selection in the adapter and the presenter, then
     * flips back to the list page, which also refreshes the selection widgets.
     */
    @Override
    public void cancelSelection() {
        selectionMode = false;
        selectedNumView.setVisibility(View.GONE);
        if (fileAdapter != null) {
            fileAdapter.setSelectionMode(false);
        }
        if (presenter != null) {
            presenter.resetSelection();
        }
        showPage(PAGE_FILE_LIST);
    }

    /**
     * Shows the add button by edit permission and shows or hides the whole bottom flipper.
     */
    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        boolean canEdit = presenter != null && presenter.isEditable();
        addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        flipper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Falls back to a new empty list when there is no adapter; the adapter's own result is
     * returned as is, so callers still check for null.
     */
    private List<Document2> getSelectedFiles() {
        if (fileAdapter != null) {
            return fileAdapter.getSelectedEntities();
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing with an empty selection. Each selected file is reduced to id and object id in a
     * SignatureVo and stored under "files"; setSelected is not called on these, so onClickPositive
     * rebuilds them with toEntity.
     */
    private void showDeleteConfirm() {
        if (fileAdapter != null) {
            List<Document2> files = fileAdapter.getSelectedEntities();
            if (files == null || files.isEmpty()) {
                return;
            }

            AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            List<EntityVo> vos = new ArrayList<>();
            for (Document2 f : files) {
                EntityVo vo = new SignatureVo();
                vo.setId(f.getId());
                vo.setObjectId(f.getObjectId());
                vos.add(vo);
            }
            args.putParcelable("files", Parcels.wrap(vos));
            builder.setArguments(args);
            super.showDialog(builder.build(), "delete_file_dlg");
        }
    }

    /**
     * Batch delete always goes through the confirmation dialog.
     */
    private void deleteSelected() {
        showDeleteConfirm();
    }

    /**
     * Hands the files to the presenter first, then opens the folder picker in the same binder with
     * action id 126 and straight to the folder step. The "UserBinderVO" argument is copied from
     * this fragment's arguments, which must therefore exist.
     */
    private void moveSelectedFiles(List<Document2> files) {
        if (presenter != null && files != null) {
            presenter.moveFiles(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getBinderId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_files");
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 126);
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectFilesFragment.class.getName(), args, SelectFilesFragment.TAG);
        }
    }

    /**
     * Hands the files to the presenter, then opens a picker with action id 125. When the presenter
     * allows copying to other binders, the binder picker opens first; otherwise the folder picker
     * opens directly in this binder. Creating a new binder is offered only when the
     * enable_create_binder resource flag is on.
     */
    private void copySelectedFiles(List<Document2> files) {
        if (presenter != null && files != null) {
            presenter.copyFiles(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getBinderId());
            args.putString("action_type", "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 125);
            if (presenter != null && presenter.isMultiBinderCopy()) {
                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectFilesFragment.class.getName(), args, SelectFilesFragment.TAG);
            }
        }
    }

    /**
     * Shares the current selection through the presenter, which answers through onShare or
     * onShareError.
     */
    private void shareSelected() {
        List<Document2> files = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(files);
        }
    }

    /**
     * Does nothing without a pending file or a live activity. Once REQUEST_DOWNLOAD permission is
     * granted, it downloads using the presenter as FileDataProvider and hands the result back to
     * the presenter, either as one file or as pages with a directory flag.
     */
    public void exportSelectedFile() {
        if (pendingEntity == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, REQUEST_DOWNLOAD, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                DownloadUtils.downloadFile(getActivity(), (FileDataProvider) presenter, pendingEntity, new DownloadUtils.DownloadCallback() {

                    @Override
                    public void onFileDownloaded(String downloadedUri, BinderFile file) {
                        if (presenter != null) {
                            presenter.saveDownloadedFile(downloadedUri, file);
                        }
                        pendingEntity = null;
                    }

                    @Override
                    public void onPagesDownloaded(String downloadedUri, List<BinderPage> pages, boolean isDir) {
                        if (presenter != null) {
                            presenter.saveDownloadedPages(downloadedUri, pages, isDir);
                        }
                        pendingEntity = null;
                    }
                });
            }
        });
    }

    /**
     * Back is consumed first to close an open add panel, then to go up one folder level; at the
     * root with no panel it returns false so the host handles it.
     */
    public boolean handleBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideActionPanels();
            return true;
        }

        if (presenter != null && ((FilesPresenterBase) presenter).getCurrentFolder() != null) {
            navigateUp();
            return true;
        }

        return false;
    }

    /**
     * Also leaves selection mode, because selections do not carry over to the parent folder.
     */
    private void navigateUp() {
        hideActionPanels();
        cancelSelection();
        if (presenter != null) {
            presenter.navigateToParent();
        }
    }

    private void navigateToFolder(Folder folder) {
        if (presenter != null) {
            presenter.navigateToFolder(folder);
        }
    }

    /**
     * Permission request code used by exportSelectedFile.
     */
    private static final int REQUEST_DOWNLOAD = 20160;

    /**
     * Blocked while multi-selecting. The dialog has no arguments; getView provides its edit field.
     */
    public void showCreateFolderDialog() {
        if (fileAdapter != null && fileAdapter.isMultiSelectMode()) {
            com.belrazo.util.Log.w(FRAGMENT_TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setDismissListener(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setViewProvider(this);
        super.showDialog(builder.build(), "create_folder_dlg");
    }

    /**
     * Builds the content view for the three text-entry dialogs, chosen by tag; all use the
     * R.id.editText field that onClickPositive and hideKeyboardForDialog read back. Any other tag
     * gets null.
     */
    @Override
    public View getView(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        if ("create_folder_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);

            EditText etFolderName = view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);

            AutoMentionedTextView etTodoItem = view.findViewById(R.id.editText);
            etTodoItem.setAdapter(mentionAdapter);
            // As the user types after an @, the mention list is filtered by the text typed so far.
            etTodoItem.setOnAutoMentionedListener(new AutoMentionedTextView.AutoMentionedListener() {
                @Override
                public void onAutoMention(CharSequence query) {
                    if (mentionAdapter != null) {
                        mentionAdapter.filter(query.toString());
                    }

                }
            });
            etTodoItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    if (text.trim().length() > 0) {
                        dialog.setPositiveEnabled(true);
                    } else {
                        dialog.setPositiveEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        } else if ("rename_file_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = view.findViewById(R.id.editText);
            // Single line keeps the new name free of line breaks.
            etFolderName.setSingleLine();
            etFolderName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s != null ? s.toString() : null;
                    if (text != null && text.trim().length() > 0) {
                        dialog.setPositiveEnabled(true);
                    } else {
                        dialog.setPositiveEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The watcher is added before the default text is set, so setText fires it and Rename
            // starts enabled for a non-blank name; selecting everything lets typing replace the
            // old name.
            etFolderName.setText(dialog.getArguments().getString("defaultText"));
            etFolderName.selectAll();
            return view;
        }

        return null;
    }

    /**
     * Carries out the confirmed dialog's action, chosen by the dialog's tag and driven by the ids
     * stored in its arguments.
     */
    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText et = dialog.getContentView().findViewById(R.id.editText);
            String newFolderName = et.getText().toString();
            // Empty or whitespace-only names are ignored, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(newFolderName) && !TextUtils.isEmpty(newFolderName.trim())) {
                if (presenter != null) {
                    presenter.createFolder(newFolderName);
                }
            }

            KeyboardUtils.hideKeyboard(getActivity(), et);
        } else if ("create_todo_dlg".equals(tag)) {
            final EditText etTodoItem = dialog.getContentView().findViewById(R.id.editText);
            String name = etTodoItem.getText().toString();
            if (name.trim().length() > 0) {
                if (presenter != null) {
                    // Mentions are found by matching the to-do text against the current
                    // participants. After the to-do is created, a bare Document2 or BinderPage
                    // holding only the stored ids is attached to it, depending on the stored vo
                    // type.
                    presenter.createTodo(name, MentionUtils.extractMentions(name, mentionAdapter.getParticipants()), new Callback<TodoItem3>() {
                        @Override
                        public void onCompleted(TodoItem3 todo) {
                            NavigationUtils.showToast(getActivity(), R.string.New_To_Do_added);
                            if (presenter != null && todo != null) {
                                Object vo = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                                if (vo instanceof SignatureVo) {
                                    List<BaseEntity> entities = new ArrayList<>();
                                    BaseEntity file = new Document2();
                                    EntityVo source = (EntityVo) vo;
                                    file.setId(source.getId());
                                    file.setObjectId(source.getObjectId());
                                    entities.add(file);
                                    presenter.attachEntitiesToTodo(todo, entities);
                                } else if (vo instanceof AttachmentVo) {
                                    List<BaseEntity> entities = new ArrayList<>();
                                    BaseEntity page = new BinderPage();
                                    EntityVo source = (EntityVo) vo;
                                    page.setId(source.getId());
                                    page.setObjectId(source.getObjectId());
                                    entities.add(page);
                                    presenter.attachEntitiesToTodo(todo, entities);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            com.belrazo.util.Log.e(FRAGMENT_TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
                }
            }

            KeyboardUtils.hideKeyboard(getActivity(), etTodoItem);
        } else if ("delete_file_dlg".equals(tag)) {
            if (presenter == null) {
                return;
            }
            // The "entity" key marks a single item from showDeleteDialog; "files" marks a batch
            // from showDeleteConfirm.
            if (dialog.getArguments().containsKey("entity")) {
                Object vo = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (vo instanceof SignatureVo) {
                    SignatureVo svo = ((SignatureVo) vo);
                    // A selected SignatureVo stands for a sign file; a sign file with status 30 is
                    // refused with a generic error instead of being deleted.
                    if (svo.isSelected()) {
                        if (svo.toSignatureFile().getStatus() == 30) {
                            showGenericError();
                            return;
                        }
                        presenter.deleteFiles(Arrays.asList(new Document2[]{svo.toSignatureFile()}));
                    } else {
                        presenter.deleteFiles(Arrays.asList(new Document2[]{svo.toEntity()}));
                    }
                } else if (vo instanceof TaskVo) {
                    Folder folder = new Folder();
                    EntityVo folderVo = (TaskVo) vo;
                    folder.setId(folderVo.getId());
                    folder.setObjectId(folderVo.getObjectId());
                    presenter.deleteFolder(folder);
                }
            } else if (dialog.getArguments().containsKey("files")) {
                // The batch path rebuilds each entry as a sign file or a plain entity by its
                // selected flag, deletes them in one call, then leaves selection mode.
                Object vo = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                if (vo instanceof ArrayList) {
                    ArrayList<SignatureVo> signatureVos = (ArrayList<SignatureVo>) vo;
                    List<Document2> files = new ArrayList<>();
                    for (SignatureVo svo : signatureVos) {
                        if (svo.isSelected()) {
                            files.add(svo.toSignatureFile());
                        } else {
                            files.add(svo.toEntity());
                        }
                    }
                    presenter.deleteFiles(files);
                }
                cancelSelection();
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText et = dialog.getContentView().findViewById(R.id.editText);
            // Only an empty name is skipped here; blank names are already kept out by the disabled
            // Rename button.
            String newFileName = et.getText().toString();
            if (!TextUtils.isEmpty(newFileName) && presenter != null) {
                Object vo = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (vo instanceof SignatureVo) {
                    SignatureVo svo = ((SignatureVo) vo);
                    if (svo.isSelected()) {
                        // Same status-30 refusal as the single-file delete.
                        if (svo.toSignatureFile().getStatus() == 30) {
                            showGenericError();
                            return;
                        }
                        presenter.renameFile((Document2) svo.toSignatureFile(), newFileName);
                    } else {
                        presenter.renameFile(svo.toEntity(), newFileName);
                    }
                } else if (vo instanceof TaskVo) {
                    Folder folder = new Folder();
                    EntityVo folderVo = (TaskVo) vo;
                    folder.setId(folderVo.getId());
                    folder.setObjectId(folderVo.getObjectId());
                    presenter.renameFolder(folder, newFileName);
                }
            }
            KeyboardUtils.hideKeyboard(getActivity(), et);
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter == null) {
                return;
            }

            // The ids saved by showCancelUploadDialog are enough for the presenter to find the
            // upload, so a bare Document2 carries them.
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");

            Document2 entity = new Document2();
            entity.setObjectId(objectId);
            entity.setId(itemId);
            presenter.cancelUpload(entity);
        }
    }

    /**
     * Closing a text dialog without confirming must still hide the keyboard it opened.
     */
    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        hideKeyboardForDialog(dialog);
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        hideKeyboardForDialog(dialog);
    }

    /**
     * Only the three text-entry dialogs have an edit field to hide the keyboard for; other tags
     * are ignored.
     */
    private void hideKeyboardForDialog(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText et = dialog.getContentView().findViewById(R.id.editText);
            KeyboardUtils.hideKeyboard(getActivity(), et);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText et = dialog.getContentView().findViewById(R.id.editText);
            KeyboardUtils.hideKeyboard(getActivity(), et);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText et = dialog.getContentView().findViewById(R.id.editText);
            KeyboardUtils.hideKeyboard(getActivity(), et);
        }
    }

    @Override
    public void onStatus(int pageNo, String content) {
    }

    @Override
    public void onFolderMoved(Folder from, Folder to) {
    }

    /**
     * Share failures are passed to the presenter for reporting.
     */
    @Override
    public <T> void onShareError(T entity, int errorCode, String errorMessage) {
        if (presenter != null) {
            presenter.reportError(errorCode, errorMessage);
        }
    }

    @Override
    public void openDownloadedFile(String uri, String type) {
        DownloadUtils.openFile(getActivity(), Uri.parse(uri.toString()), type);
    }

    /**
     * A chat controller share listener, when present, receives the content and description instead
     * of the built-in flow. Otherwise the shared ShareHelper is reset so no folder or file from an
     * earlier share remains, then set up by entity type: folders as a link, sign files as their
     * converted PDF, plain files as a link with the ShareUtils check, and lists as a link of
     * several items.
     */
    @Override
    public <T> void onShare(T entity, String content, String title, String description) {
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(content, description));
            } else {
                ShareHelper.getInstance().reset();
                ShareHelper.getInstance().setContext(getActivity());
                ShareHelper.getInstance().setProvider((FileDataProvider) presenter);
                if (entity instanceof Folder) {
                    ShareHelper.getInstance().setFolder((Folder) entity);
                    ShareHelper.getInstance().shareContent(content, ShareHelper.MODE_LINK);
                } else if (entity instanceof Document2) {
                    if (entity instanceof SignatureFile) {
                        ShareHelper.getInstance().setBinderFile(((SignatureFile) entity).getConvertedPdf());
                        ShareHelper.getInstance().shareContent(true, false, content, ShareHelper.MODE_PDF);
                    } else {
                        ShareHelper shareHelper = ShareHelper.getInstance();
                        Document2 file = (Document2) entity;
                        shareHelper.setFile(file);
                        ShareHelper.getInstance().shareContent(true, ShareUtils.canShare((FileDataProvider) presenter, file),
                                content, ShareHelper.MODE_LINK);
                    }
                } else if (entity instanceof List) {
                    ShareHelper.getInstance().setItems(entity);
                    ShareHelper.getInstance().shareContent(true, false, content, ShareHelper.MODE_LINK);
                }
            }
        }
    }

    @Override
    public void onPagesSelected(List<BinderPage> pages) {
    }

    /**
     * Leaves selection mode after a batch copy. Nothing more happens when the target binder has
     * the same external id as this one; otherwise the copy-event listener is told, or, failing
     * that and with the jump resource flag on, the target binder is opened.
     */
    @Override
    public void onCopyCompleted(UserBoard binder) {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
        if (selectionMode) {
            cancelSelection();
        }

        if (!SessionUtils.isSameExternalId(binder, getUserBinder())) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationNavigator != null && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                conversationNavigator.showBinderDetail(binder);
            }
        }
    }


    /**
     * Unlike copy, a move always notifies the move-event listener when one is set, whatever the
     * target binder.
     */
    @Override
    public void onMoveCompleted(UserBoard binder) {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Move_successfully);
        if (selectionMode) {
            cancelSelection();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(binder));
        }
    }

    @Override
    public void onCopyFailed() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onMoveFailed() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed_to_move);
    }

    /**
     * Updates one file's progress bar without rebinding the list. A view holder is fetched only
     * when the file's position lies within the visible range, and the bar's tag must hold the
     * FileItem for the same Document2 instance, compared by reference rather than equals.
     */
    public void updateUploadProgress(Document2 file) {
        ProgressBar pb = null;
        if (recyclerView != null && fileAdapter != null) {
            int itemPos = fileAdapter.indexOf(file);
            RecyclerView.ViewHolder vh = null;
            int first = 0, last = 0;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof GridLayoutManager) {
                first = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
                last = ((GridLayoutManager) lm).findLastVisibleItemPosition();
            }

            if (itemPos >= first && itemPos <= last) {
                vh = recyclerView.findViewHolderForAdapterPosition(itemPos);
                if (vh != null && vh instanceof FileViewHolder) {
                    pb = ((FileViewHolder) vh).progressBar;
                }
            }
        }

        if (pb != null) {
            FileItem item = (FileItem) pb.getTag();
            BaseEntity entity = item.getEntity();
            if (entity instanceof Document2) {
                if (entity == file) {
                    pb.setProgress((int) file.getProgress());
                }
            }
        }
    }

    /**
     * Stores the file's object id and id in the dialog arguments; onClickPositive reads them to
     * cancel the upload, and onFilesConverted reads them to close the dialog once that upload
     * finishes.
     */
    private void showCancelUploadDialog(Document2 file) {
        if (file == null) {
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", file.getObjectId());
        args.putString("itemId", file.getId());
        builder.setArguments(args);
        // The reference is kept so onFilesConverted can dismiss this dialog.
        uploadCancelDialog = builder.build();
        super.showDialog(uploadCancelDialog, "cancel_uploading_dlg");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Restores saved fields before the superclass runs. The binder id comes from "binder_id" if
     * non-empty, otherwise from the board id of "UserBinderVO". Only with a binder are the
     * presenter and the chat controller, keyed by board id, set up; the mention adapter is always
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String binderId = getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binder = new Board();
                binder.setObjectId(binderId);
            } else {
                ChannelVo userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                if (userBinderVO != null) {
                    UserBoard userBinder = userBinderVO.toEntity();
                    binder = new Board();
                    binder.setObjectId(userBinder.getBoardId());
                }
            }
            if (binder != null) {
                presenter = new FilesPresenterImpl();
                presenter.setBinder(binder);
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBoard().getBoardId(), "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }

            }
        }

        mentionAdapter = new ParticipantListAdapter<>(getActivity(), new ArrayList<>());
    }

    /**
     * The inflated root is also stored in the base class's mRootView field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    /**
     * Releases everything owned beyond the view's life: the adapter observer, the presenter, which
     * is cleaned up and nulled, the shared ShareHelper state and the cancel-dialog reference.
     */
    @Override
    public void onDestroy() {
        if (fileAdapter != null) {
            fileAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ShareHelper.getInstance().reset();
        uploadCancelDialog = null;
        super.onDestroy();
    }

    /**
     * Detaching first stops the presenter from calling back into views that are about to be
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Needs a network connection. It remembers the tapped sign file and opens SignPageFragment
     * with the binder and the file's ids; a missing adapter or item does nothing.
     */
    @Override
    public void onSignFile(final int position) {
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }

        if (fileAdapter == null) {
            return;
        }

        FileItem item = fileAdapter.getItem(position);
        if (item == null) {
            return;
        }
        selectedSignatureFile = (SignatureFile) item.getEntity();
        ReminderVo vo = new ReminderVo();
        vo.applyEntity(binder);
        EntityVo svo = new SignatureVo();
        svo.setObjectId(selectedSignatureFile.getObjectId());
        svo.setId(selectedSignatureFile.getId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        bundle.putParcelable("vo", Parcels.wrap(svo));
        NavigationUtils.startFragment(BinderSdkManager.getAppContext(), MXStackActivity.class, SignPageFragment.class.getName(), bundle);
    }

    /**
     * Request 125 is the DeclineReasonFragment opened by onSignActivities; the reason extra is
     * used to decline the sign file stored then.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 125 && resultCode == android.app.Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.declineSignFile(selectedSignatureFile, reason);
            }
        }
    }

    /**
     * Needs a network connection. It stores the sign file and its creator's name, then opens
     * DeclineReasonFragment for result 125 with this fragment's arguments plus the file and
     * binder, so the reason comes back through onActivityResult.
     */
    @Override
    public void onSignActivities(int position) {
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }

        if (fileAdapter == null) {
            return;
        }

        FileItem item = fileAdapter.getItem(position);
        if (item == null) {
            return;
        }

        selectedSignatureFile = (SignatureFile) item.getEntity();
        ownerName = DisplayNames.getDisplayName(selectedSignatureFile.getCreator());
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("KEY_SIGN_FILE", selectedSignatureFile);
        ReminderVo vo = new ReminderVo();
        vo.applyEntity(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        NavigationUtils.startFragmentForResult(getActivity(), this, 125,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                DeclineReasonFragment.class.getName(), bundle);
    }

    /**
     * Opens the signing activity list; the selected flag marks the vo as a sign file.
     */
    private void openFileDetail(FileItem item) {
        SignatureVo vo = new SignatureVo();
        vo.applyEntity((Document2) item.getEntity());
        vo.setSelected(true);
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("BinderFileVO", Parcels.wrap(vo));
        NavigationUtils.startFragment(getContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SignActivitiesFragment.class, bundle);
    }

    /**
     * Items that are not openable are ignored. Sign files open in the signing viewer after their
     * creator's name is stored for onSignFileDeleted; other Document2 files open in the file
     * viewer with the current sort settings.
     */
    private void openFileItem(FileItem item) {
        if (item != null && item.isOpenable()) {
            BaseEntity file = item.getEntity();
            if (item.isSignFile()) {
                ownerName = DisplayNames.getDisplayName(((SignatureFile) item.getEntity()).getCreator());
                ActivityLauncher.launchSignFile(getActivity(), binder, (SignatureFile) item.getEntity(), false);
                return;
            }
            if (file instanceof Document2) {
                ActivityLauncher.launchFile(getActivity(), binder, (Document2) file, mSortType, mOrdering);
            }
        }
    }

    @Override
    public void updateMentionBots(List<Bot> bots) {
        MentionUtils.updateMentionBots(mentionAdapter, bots);
    }

    /**
     * ownerName was set when the sign file was opened, so the message names that file's creator.
     */
    @Override
    public void onSignFileDeleted() {
        MXAlertDialog.show(getContext(), getString(R.string.file_has_deleted, ownerName), R.string.OK, new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * The add button is toggled only while the add panel is closed, so an open panel keeps its
     * close button; the adapter is redrawn with the new edit state.
     */
    @Override
    public void onEditPermissionChanged() {
        boolean canEdit = presenter != null && presenter.isEditable();
        if (addPageContainer.getVisibility() == View.GONE) {
            addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
        if (fileAdapter != null) {
            fileAdapter.setEditable(canEdit);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The back arrow animates only when it actually changes state: it slides in on entering a
     * folder from the root and slides out on returning to the root. The sign folder gets a fixed
     * title and hides the view-mode toggle; the current folder is also saved so onViewCreated can
     * return to it.
     */
    @Override
    public void onCurrentFolderChanged(Folder folder) {
        if (addPageFragment != null) {
            addPageFragment.setCurrentFolder(folder);
        }
        if (backToParentView != null) {
            if (folder != null && backToParentView.getVisibility() != View.VISIBLE) {
                backToParentView.setVisibility(View.VISIBLE);
                backToParentView.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backToParentView.setVisibility(View.GONE);
                backToParentView.startAnimation(slideOutAnimation);
            }
        }
        if (folderNameView != null) {
            folderNameView.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }
            boolean showViewMode = true;
            if (folder != null && folder.isSignFolder()) {
                folderNameView.setText(R.string.Signature_Files);
                showViewMode = false;
            } else if (folder != null) {
                // Folders of type 10 get the fixed Emails_Folder title instead of their own name.
                folderNameView.setText(folder.getType() == 10 ? getString(R.string.Emails_Folder) : folder.getName());
            } else {
                folderNameView.setText("");
            }
            viewModeView.setVisibility(showViewMode ? View.VISIBLE : View.GONE);
        }
        if (folder != null) {
            TaskVo vo = new TaskVo();
            vo.applyEntity(folder);
            mParcelable = Parcels.wrap(vo);
        } else {
            mParcelable = null;
        }
    }

    /**
     * Edit rights for the rows come from the binder's high-access flag here, not from
     * presenter.isEditable().
     */
    @Override
    public void onFilesLoaded(List<Folder> folders, List<Document2> files, boolean isFirstPage, boolean hasMore, long revision) {
        if (fileAdapter != null) {
            fileAdapter.setEditable(binder.isHighAccess());
            fileAdapter.setData(folders, files, isFirstPage, hasMore, revision);
        }
    }

    /**
     * Looks up views, builds the adapter and its observer, restores the view mode and the add-file
     * child fragment, and attaches to the presenter last, once everything its callbacks touch
     * exists; finally it re-enters any saved folder.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModeView = view.findViewById(R.id.iv_view_mode);
        viewModeView.setOnClickListener(this);

        sortTypeView = view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeaderView = view.findViewById(R.id.layout_list_header);
        updateSortLabel();
        super.registerForContextMenu(sortTypeView);
        sortDropdownView = view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownView.setOnClickListener(this);


        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView = view.findViewById(R.id.files_empty);

        flipper = view.findViewById(R.id.flipper02);
        showPage(PAGE_FILE_LIST);

        addPageContainer = view.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);

        backToParentView = view.findViewById(R.id.btn_back_to_parent);
        backToParentView.setOnClickListener(this);

        folderNameView = view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);

        loadingBar = view.findViewById(R.id.pb_binder_loading);

        itemDecoration = new ListDividerDecoration(null);
        itemDecoration.setDividerListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        fileAdapter = new FilesAdapter(this, this, binder.isHighAccess());
        fileAdapter.setSort(mSortType, mOrdering);
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        fileAdapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(fileAdapter);

        // A fresh start reads the saved view mode, defaulting to grid; a recreation restores
        // fields from the saved state instead.
        if (savedInstanceState == null) {
            mLastViewMode = DraftStore.load("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // The parent fragment must implement AddFileFragment.ActionCallback. After recreation, the
        // existing child is found again and its callback rebound, because the earlier reference
        // belonged to the old parent instance.
        if (savedInstanceState == null && addPageFragment == null) {
            addPageFragment = AddFileFragment.newInstance((AddFileFragment.ActionCallback) getParentFragment(), binder.getUserBoard().getBoardId(), false);
            Bundle args = addPageFragment.getArguments();
            args.putString("REQUEST_FROM", "FILES");
            FragmentUtils.addFragment(getChildFragmentManager(), addPageFragment, args, R.id.add_page_container);
        } else {
            addPageFragment = (AddFileFragment) FragmentUtils.findFragment(getChildFragmentManager(), R.id.add_page_container);
            if (addPageFragment != null) {
                addPageFragment.setCallback((AddFileFragment.ActionCallback) getParentFragment());
            }
        }

        addFileButton = view.findViewById(R.id.btn_add_file);
        addFileButton.setText("+ " + getString(R.string.Add));
        addFileButton.setOnClickListener(this);
        emptyTitleView = view.findViewById(R.id.tv_empty_title);
        selectButton = view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);

        // close panel
        closePanelButton = view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);

        selectAllButton = view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        moveButton = view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);

        shareButton = view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);

        selectedNumView = view.findViewById(R.id.file_selected_num);

        boolean canShare = presenter != null && presenter.isShareAllowed();
        if (chatConfig != null) {
            canShare = canShare && chatConfig.isShareFileEnabled();
        }
        // Share starts hidden when not allowed; updateSelectionUi recomputes it later.
        if (!canShare) {
            shareButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.attachView(this);
        }
        // Returns to the folder saved by onCurrentFolderChanged after the view is rebuilt.
        if(mParcelable != null) {
            TaskVo vo = Parcels.unwrap(mParcelable);
            navigateToFolder(vo.toFolder());
        }
    }

    /**
     * The sign folder always uses the list layout with selection disabled; other folders use the
     * saved mode. Passing false means the saved preference is left unchanged.
     */
    @Override
    public void onFolderSelected(Folder folder) {
        if (folder != null && folder.isSignFolder()) {
            showListView(false);
            fileAdapter.setSelectionEnabled(false);
        } else {
            if (mLastViewMode == 1) {
                showGridView(false);
            } else {
                showListView(false);
            }
            fileAdapter.setSelectionEnabled(true);
        }
    }

    /**
     * Items the adapter marks full-width span every column, for example all 3 in a 3-column grid;
     * every other item takes one. The list divider is removed because it is meant for the list
     * layout.
     */
    private void showGridView(boolean animation) {
        if (animation) {
            DraftStore.save("file_view_mode", 1);
        }

        gridLayoutManager = new GridLayoutManager(getActivity(), BinderSdkManager.getIntegerResource(R.integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (fileAdapter != null && !fileAdapter.isFullWidth(position)) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);

        if (viewModeView != null) {
            viewModeView.setImageResource(R.drawable.file_action_list);
        }

        if (fileAdapter != null) {
            fileAdapter.setViewMode(FileListHost.ViewMode.TILE);
        }
    }

    /**
     * Adds the divider that showGridView removed, and saves the choice only when the user made it.
     */
    private void showListView(boolean animation) {
        if (animation) {
            DraftStore.save("file_view_mode", 0);
        }
        listLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(listLayoutManager);
        if(viewModeView != null) {
            viewModeView.setImageResource(R.drawable.file_action_collection);
        }

        if (fileAdapter != null) {
            fileAdapter.setViewMode(FileListHost.ViewMode.LIST);
        }
    }

    /**
     * Picking a different sort key resets the direction, DESC for DATE and ASC for the others;
     * picking the current key again flips the direction. The adapter is re-sorted and the label
     * updated either way.
     */
    private void showSortMenu(View view) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                FilesAdapter.SortType newSortType = FilesAdapter.SortType.fromOrder(menuItem.getOrder());
                if (mSortType != newSortType) {
                    mSortType = newSortType;
                    if (newSortType == FilesAdapter.SortType.DATE) {
                        mOrdering = FilesAdapter.SortOrder.DESC;
                    } else
                        mOrdering = FilesAdapter.SortOrder.ASC;
                } else {
                    toggleOrdering();
                }
                if (fileAdapter != null) {
                    fileAdapter.setSort(mSortType, mOrdering);
                    fileAdapter.refresh();
                }
                updateSortLabel();
                return false;
            }
        });

        MenuInflater inflater = menu.getMenuInflater();
        Menu tmpMenu = menu.getMenu();
        inflater.inflate(R.menu.menu_file_sort, tmpMenu);
        if (mSortType == null) {
            mSortType = FilesAdapter.SortType.DATE;
        }
        // The current key's menu entry gets a tab and an arrow, up for ascending and down for
        // descending, showing what picking it again will flip.
        tmpMenu.getItem(mSortType.getMenuIndex()).setTitle(String.format("%s\t%s",
                tmpMenu.getItem(mSortType.getMenuIndex()).getTitle(),
                mOrdering == FilesAdapter.SortOrder.ASC ? "\u2191" : "\u2193"));
        menu.show();
    }

    /**
     * Dispatches every toolbar and panel button; both the back arrow and the folder name go up one
     * level.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancelSelection();
        } else if (id == R.id.btn_file_delete) {
            deleteSelected();
        } else if (id == R.id.btn_back_to_parent) {
            navigateUp();
        } else if (id == R.id.btn_file_move) {
            showMoveCopyMenu(v);
        } else if (id == R.id.btn_file_share) {
            shareSelected();
        } else if (id == R.id.btn_folder_name) {
            navigateUp();
        } else if (id == R.id.btn_select) {
            onSelectClicked();
        } else if (id == R.id.btn_select_all) {
            toggleSelectAll(v);
        } else if (id == R.id.btn_add_file) {
            onAddFileClicked();
        } else if (id == R.id.btn_close_panel) {
            hideActionPanels();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type || id == R.id.iv_sort_dropdown) {
            showSortMenu(v);
        }
    }

    /**
     * Item ids 0 and 1 must match the cases in onMenuItemClick. Move appears under the same edit
     * and sign-folder rules as the item menu, while Copy always appears.
     */
    private void showMoveCopyMenu(View view) {

        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(wrapper, view);
        popup.setOnMenuItemClickListener(this);

        if (presenter != null && presenter.isEditable()) {
            if (presenter != null && presenter.isSignFolder()) {
                if (presenter != null && presenter.canMoveFiles()) {
                    popup.getMenu().add(0, 0, 0, R.string.Move_to);
                }
            } else {
                popup.getMenu().add(0, 0, 0, R.string.Move_to);
            }
        }
        popup.getMenu().add(0, 1, 0, R.string.Copy_to);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Copy ignores an empty selection here, while move passes the selection on and is skipped
        // only when it is null.
        switch (item.getItemId()) {
            case 0 : {
                if (fileAdapter != null) {
                    moveSelectedFiles(fileAdapter.getSelectedEntities());
                }
                break;
            }
            case 1: {
                List<Document2> files = getSelectedFiles();
                if (files == null || files.isEmpty()) {
                    return false;
                }
                copySelectedFiles(files);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Prefers the board id from "UserBinderVO" and falls back to "binder_id", the reverse of
     * onCreate's order; returns null without arguments.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }
        ChannelVo userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO == null) {
            return getArguments().getString("binder_id");
        }
        return userBinderVO.toEntity().getBoardId();
    }

    /**
     * Null when the fragment was opened with only "binder_id"; onCopyCompleted then compares the
     * target binder against null.
     */
    private UserBoard getUserBinder() {
        if (super.getArguments() != null) {
            ChannelVo userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null) {
                return userBinderVO.toEntity();
            }
        }
        return null;
    }
}
