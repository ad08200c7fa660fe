package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import at.bookworm.widget.TabControlButton;

import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.PagerContract;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.fileimport.AddFileFragment;
import com.belrazo.binder.fileimport.RepositoriesFragment;
import com.belrazo.binder.core.location.LocationFragment;
import com.belrazo.binder.core.settings.Analytics;
import com.belrazo.binder.core.vcard.MediaFileInfo;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.EntityProvider;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.settings.SettingsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImageLauncher;
import com.belrazo.binder.ui.util.ImagePicker;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.webclip.WebClipLauncher;
import com.belrazo.binder.webnote.WEditorFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;

/**
 * Serves as the presenter's view, the tab group's change listener, the receiver of dialog button
 * presses, the add-file action callback and the back-press handler of its activity.
 */
public class BinderFragment extends BaseFragment3<ConversationPresenter> implements ConversationView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActivityResultHelper.ResultListener, AddFileFragment.ActionCallback, BaseActivity.BackPressHandler, ConversationDetailListener, TodoController.TodoDetailActionListener {

    private final static String TAG = "binder_fragment";

    /**
     * Tab values double as child positions in tabGroup: the three built-in tabs are 0 to 2, extra
     * tabs take their child index from 3 up, and TAB_NONE makes switchToTab return without doing
     * anything.
     */
    private static final int TAB_NONE = -1;
    private static final int TAB_CHAT = 0;
    private static final int TAB_FILES = 1;
    private static final int TAB_TODO = 2;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    private final static int REQUEST_FILE_PICKER = 132;
    private final static int REQUEST_BINDER_SELECTOR = 133;
    private static final int REQUEST_CONTACT_PICKER = 135;
    private static final int REQUEST_SCAN_DOCUMENT = 2012;

    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;

    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;

    /**
     * Argument key whose value, CHAT or FILES, tells where an action was triggered; only FILES
     * makes the media handlers below attach the folder from BinderFolderVO.
     */
    private static final String REQUEST_FROM = "REQUEST_FROM";
    private static final String REQUEST_FROM_CHAT = "CHAT";
    private static final String REQUEST_FROM_FILES = "FILES";
    private static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";

    /**
     * Set in onCreate from the UserBinderVO argument; its board id keys the controller lookup,
     * notification clearing and every entity built in this class.
     */
    protected UserBoard binder;
    private RadioGroup tabGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;

    private boolean todoTabEnabled;
    /**
     * The child fragment now on screen; switchToTab hides it before showing or adding the next
     * one.
     */
    private Fragment currentFragment;

    /**
     * Holds a TAB_* value or an extra tab's child index; restored by Icepick after recreation and
     * otherwise chosen from the arguments in onCreate.
     */
    @State
    int mSelectedTab = TAB_CHAT;

    @State
    String mCurrentFragmentTag;

    private View contentView;

    /**
     * Ids asked for while viewReady is false wait here; refreshList opens them later, and each
     * open method clears its own field once it runs.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    private TodoItem3 pendingTodo = null;
    private Boolean openTodoDetail = true;

    // Set once the view is ready; until then open requests are kept pending.
    private boolean viewReady = false;

    /**
     * Runs on the thread that creates the fragment; besides the retry below, showFeed posts work
     * onto it, and onDestroy removes everything still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (todoFragment != null && todoFragment.getListFragment() != null) {
                    todoFragment.getListFragment().setListener(BinderFragment.this);
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * For each extra ChatTab the controller returns, inflates a tab button, stores the tab on it
     * and appends it to tabGroup; afterwards every child gets weight 1 and zero width so the bar
     * splits evenly. With no controller or an empty tab list nothing changes.
     */
    private void addExtraTabs() {
        if (chatController != null && chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
            List<ChatController.ChatTab> extraTabs = chatController.getExtraTabs();
            for (ChatController.ChatTab tab : extraTabs) {
                // Falls back to the Other string when the tab gives 0 as its title resource.
                int titleId = R.string.Other;
                if (tab.getTitleResId() != 0) {
                    titleId = tab.getTitleResId();
                }
                RadioButton extraButton = (RadioButton) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_binder_tabbutton, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                extraButton.setText(titleId);
                ((TabControlButton) extraButton).setDrawableRes(tab.getTabIconResId());
                extraButton.setLayoutParams(params);
                extraButton.setTag(0);
                // createTabFragment and getTabName read the ChatTab back from this tag to get the
                // tab's fragment and its tag name.
                extraButton.setTag(R.id.tag_key_1, tab);
                if (tabGroup != null) {
                    tabGroup.addView(extraButton);
                }
            }
            if (extraTabs != null && !extraTabs.isEmpty()) {
                // Resets the three built-in buttons as well, so all buttons share the width
                // equally instead of only the new ones.
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    View childView = tabGroup.getChildAt(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    childView.setLayoutParams(params);
                }
                tabGroup.invalidate();
            }
        }
    }


    /**
     * Returns the parent fragment when this one is nested and itself otherwise; every picker and
     * camera launcher below is started against this fragment.
     */
    private Fragment getParentOrSelfFragment() {
        Fragment parentFragment = getParentFragment();

        return parentFragment == null ? this : parentFragment;
    }

    /**
     * Returns the fragment for a tab: built-in tabs are created on first use and kept in their
     * fields, so later calls return the same instance, while extra tabs return the fragment stored
     * on their button, or null when that child is not an extra tab.
     */
    private Fragment createTabFragment(int tab) {
        Fragment fragment = null;

        switch (tab) {
            case TAB_CHAT:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    Bundle extras = getArguments();
                    // A non-numeric pending feed id is handed to the chat fragment as a
                    // BinderFeedVO with this binder's id and then cleared, so refreshList will not
                    // open it a second time; a digit-only id stays pending and is later fetched by
                    // sequence.
                    if (pendingFeedId != null && !isNumeric(pendingFeedId)) {
                        StringPair pair = new FolderVo();
                        pair.setSecondary(pendingFeedId);
                        pair.setPrimary(binder.getBoardId());
                        extras.putParcelable("BinderFeedVO", Parcels.wrap(pair));
                        pendingFeedId = null;
                    }
                    // The very Bundle object of this fragment's arguments is passed, so keys
                    // written into it later, as updateWithArgs does, are seen by the chat fragment
                    // as well.
                    chatFragment.setArguments(extras);
                    Log.i(TAG, "First time to init chat fragment");
                }
                chatFragment.setUserVisibleHint(true);
                chatFragment.setListener(this);
                fragment = chatFragment;
                break;
            case TAB_FILES:
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            case TAB_TODO:
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(getArguments());
                }
                if (todoFragment.getListFragment() == null) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    todoFragment.getListFragment().setListener(this);
                }
                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;
            default:
                // Any other value is treated as a child index into tabGroup, the same lookup
                // getTabName uses, so the fragment and its tag come from the same button.
                RadioButton childButton = (RadioButton) tabGroup.getChildAt(tab);
                if (childButton != null && childButton.getTag(R.id.tag_key_1) != null && childButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    fragment = ((ChatController.ChatTab) childButton.getTag(R.id.tag_key_1)).getFragment();
                }
        }
        return fragment;
    }

    /**
     * Reads the target view from the arguments, giving 0, the chat tab, when there are no
     * arguments or no such key.
     */
    private int getTargetViewFromArgs() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
    }

    /**
     * Each launcher below follows one pattern: return when detached from an activity, ask for
     * permission under a fixed code, and launch only inside onGranted, so nothing starts when
     * permission is refused.
     */
    private void pickPhotos(boolean forceRequestExternalStoragePerm) {
        Log.d(TAG, "pickPhotos()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                ImagePicker.pickImage(getParentOrSelfFragment(), 7, true);
            }
        });
    }

    /**
     * Unwraps the BinderFolderVO argument as a TaskVo and converts it to a Folder, giving null
     * when the key is absent; because onAction replaces that key first, the folder always matches
     * the latest action's arguments.
     */
    private Folder getBinderFolder() {
        if (super.getArguments().containsKey("BinderFolderVO")) {
            TaskVo folderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            Folder folder = folderVO.toFolder();
            return folder;
        }
        return null;
    }

    /**
     * Records the tab, then in one transaction hides the current child and either shows the
     * fragment already added under the tab's tag or creates and adds it; new fragments are added
     * under their class's simple name, which is what getTabName returns, so the next switch finds
     * them.
     */
    private void switchToTab(int tab) {
        if (tab == TAB_NONE) {
            return;
        }

        // Hides the soft keyboard so it does not stay open over the newly shown tab.
        KeyboardUtils.hideKeyboard(getActivity());
        mSelectedTab = tab;
        Log.i(TAG, "Switch to tab: {}", tab);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String targetFragmentTag = getTabName(tab);

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        Fragment fragment = fragmentManager.findFragmentByTag(targetFragmentTag);
        if (fragment == null || !fragment.isAdded()) {
            fragment = createTabFragment(tab);
            transaction.add(R.id.content_container, fragment, fragment.getClass().getSimpleName());
        } else {
            if (fragment.isAdded()) {
                transaction.show(fragment);
            }
        }

        // currentFragment is updated before the commit so the next switch hides this fragment even
        // if the transaction has not yet run.
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * Returns the REQUEST_FROM argument, CHAT or FILES, or null when there are no arguments or no
     * such key.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) {
            return null;
        }

        String str = super.getArguments().getString(REQUEST_FROM);
        return str;
    }

    /**
     * True only when the presenter exists and reports ready and the chat config allows adding
     * files; with no config the config check passes.
     */
    private boolean isAddFileEnabled() {
        boolean enableAddFile = true;
        if (chatConfig != null) {
            enableAddFile = chatConfig.isAddFileEnabled();
        }
        return presenter != null && presenter.isReady() && enableAddFile;
    }


    /**
     * Opens the binder picker with this binder as the source, passing on the ChannelVo and the
     * current folder if there is one. Does nothing without a binder.
     */
    private void openSelectBinder() {
        if (this.binder == null) {
            return;
        }
        Bundle binders = new Bundle();
        binders.putString("sourceBoardId", binder.getBoardId());
        binders.putBoolean("show_files", true);
        binders.putBoolean("show_create_binder", false);
        binders.putBoolean("show_current_binder", true);
        binders.putBoolean("show_binder_directly", true);
        binders.putInt("action_id", 121);
        // Both value objects are copied as stored Parcelables without being unwrapped, so the
        // picker gets exactly what this fragment was given.
        binders.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        binders.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectBinderFragment.class.getName(), binders, "select_binder_fragment");
    }

    /**
     * Checking a button fires onCheckedChanged, which calls switchToTab, so this drives the actual
     * fragment swap after dismissLoading.
     */
    private void restoreSelectedTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        switch (mSelectedTab) {
            case TAB_FILES:
                filesTabButton.setChecked(true);
                break;
            case TAB_CHAT:
                chatTabButton.setChecked(true);
                break;
            case TAB_TODO:
                todoTabButton.setChecked(true);
                break;
            default:
                // An extra tab index is restored only when tabGroup already has that many
                // children, that is, after addExtraTabs has run; otherwise no button is checked
                // here.
                if (mSelectedTab >= 3 && tabGroup.getChildCount() > mSelectedTab) {
                    RadioButton rb = (RadioButton) tabGroup.getChildAt(mSelectedTab);
                    rb.setChecked(true);
                }
        }
    }

    /**
     * Opens the location picker for result code 10, started against the parent fragment when there
     * is one.
     */
    private void openLocation() {
        Log.d(TAG, "openLocation()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                NavigationUtils.startFragmentForResult(getActivity(), getParentOrSelfFragment(), 10, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), LocationFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * True only for a non-empty string of ASCII digits: "123" passes, while "12a", "" and null do
     * not. Digit-only ids are treated as sequence numbers and fetched through showPageProgress;
     * any other id is used as an object id directly.
     */
    private boolean isNumeric(String str) {
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) str)) {
            return false;
        }
        return str.matches("[0-9]+");
    }

    private void pickVideos() {
        Log.d(TAG, "pickVideos()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                ImagePicker.pickVideo(getParentOrSelfFragment(), 5, false);
            }
        });
    }

    /**
     * After permission, sends an implicit intent with a custom action; the result returns as
     * REQUEST_SCAN_DOCUMENT and carries the created file's name in the file_name extra.
     */
    private void scanDocument() {
        Log.d(TAG, "scanDoc()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                Intent intent = new Intent("com.belrazo.action.SCAN_DOC");
                startActivityForResult(intent, REQUEST_SCAN_DOCUMENT);

            }
        });
    }

    /**
     * Replaces a built-in tab's icon only when the chat config gives a non-zero resource for it;
     * without both a controller and a config the layout icons stay.
     */
    private void updateTabIcons() {
        if (chatController != null && chatConfig != null) {
            if (chatTabButton != null && chatConfig.getChatTabIconRes() != 0) {
                ((TabControlButton) chatTabButton).setDrawableRes(chatConfig.getChatTabIconRes());
            }
            if (filesTabButton != null && chatConfig.getFileTabIconRes() != 0) {
                ((TabControlButton) filesTabButton).setDrawableRes(chatConfig.getFileTabIconRes());
            }
            if (todoTabButton != null && chatConfig.getTodoTabIconRes() != 0) {
                ((TabControlButton) todoTabButton).setDrawableRes(chatConfig.getTodoTabIconRes());
            }
        }
    }

    /**
     * Once permission is granted, shows an alert and stops when audio is already in use, stops
     * quietly when no front camera is found (id -1), and otherwise opens the binder clip recorder
     * with this binder and the folder from the arguments.
     */
    private void takeBinderClip() {

        final Context appContext = getActivity();
        if (appContext == null) return;
        mPermissionHelper.requestPermissionByCode(appContext, 20140, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (MeetManager.isAudioInUse()) {
                    String msg = BinderSdkManager.getLocalizedString(R.string.Concurrent_Audio_Device);
                    MXAlertDialog.show(BinderSdkManager.getAppContext(), msg, null);
                    return;
                } else {
                    Log.d(TAG, "all permission already granted, prepare binder clip...");

                    int frontCameraId = MXCamerasUtil.getFrontCameraId();
                    if (frontCameraId == -1) {
                        Log.i(TAG, "no camera can do binder clip...");
                        return;
                    }

                    ActivityLauncher.openBinderClip(appContext, binder, getBinderFolder());
                }

            }
        });
    }

    /**
     * Sets capture mode before the camera opens; onTakePhoto clears it when the photo message
     * comes back.
     */
    private void takePhoto() {
        Log.d(TAG, "takePhoto()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        mPermissionHelper.requestPermissionByCode(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                KeyboardUtils.setCaptureMode(true, getActivity());
                ImageLauncher.takePhoto(getParentOrSelfFragment(), 3);

            }
        });
    }

    /**
     * Same flow as takePhoto for video; onTakeVideo clears capture mode again.
     */
    private void takeVideo() {
        Log.d(TAG, "takeVideo()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                KeyboardUtils.setCaptureMode(true, getActivity());

                ImageLauncher.takeVideo(getParentOrSelfFragment(),
                        6);
            }
        });
    }

    /**
     * Hidden buttons use GONE rather than INVISIBLE, so the remaining weighted buttons take up the
     * freed width.
     */
    private void updateTabVisibility() {
        todoTabButton.setVisibility(todoTabEnabled ? View.VISIBLE : View.GONE);

        boolean filesTabEnabled = isAddFileEnabled();
        filesTabButton.setVisibility(filesTabEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Files go into the folder from the arguments only when the request came from the files tab,
     * otherwise into the conversation with a null folder; one photo goes through addFile and any
     * other count, including an empty list, through addFiles.
     */
    private void onPickPhotos(List<MediaFileInfo.GeoFileInfo> pics) {
        Log.d(TAG, "onPickPhotos()");

        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        Folder folder = null;
        String from = getRequestFrom();
        if (REQUEST_FROM_FILES.equals(from)) {
            folder = getBinderFolder();
        }

        if (pics.size() == 1) {
            MediaFileInfo.GeoFileInfo photo = pics.get(0);
            if (presenter != null) {
                presenter.addFile(photo, folder);
            }
        } else {
            if (presenter != null) {
                presenter.addFiles(pics, folder);
            }
        }
    }

    /**
     * Returning true here makes onCreateView always inflate with the MXTheme wrapper; a subclass
     * returning false falls back to the default theme on phones.
     */
    protected boolean isFullScreenMode() {
        return true;
    }

    /**
     * Non-null while the import alert is showing; its own onAlertDismissed clears it, and
     * hideKeyboard uses it to dismiss the alert.
     */
    private MXAlertDialog.AlertDialogListener alertDialogListener = null;

    @Override
    public void showEmptyView() {
        // Reuses the listener while one is still set, so repeated calls do not create new
        // listeners while an alert is up.
        if (alertDialogListener == null) {
            alertDialogListener = new MXAlertDialog.AlertDialogListener() {
                @Override
                public void onAlertDismissed() {
                    alertDialogListener = null;
                }
            };
        }

        String msg = getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation);
        MXAlertDialog.show(getActivity(), msg, alertDialogListener);
    }

    @Override
    public void refreshList() {
        viewReady = true;
        if (pendingFeedId != null) {
            openFeed(pendingFeedId);
        }

        if (pendingPageId != null) {
            openPage(pendingPageId);
        }

        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    @Override
    public void showNoData() {
        // Checking the chat button triggers onCheckedChanged, which switches to the chat tab.
        tabGroup.check(R.id.btn_chat);
    }

    public boolean closeTodoDetail() {

        Fragment detailFragment = FragmentUtils.findFragment(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (detailFragment != null && !detailFragment.isHidden()) {
            FragmentUtils.removeFragment(getChildFragmentManager(), detailFragment, R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    @Override
    public void dismissDialog() {
        // A controller-supplied delete listener takes precedence and receives a null event;
        // without one, the activity is finished only when KeyboardUtils.shouldFinish allows it.
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else if (KeyboardUtils.shouldFinish(getActivity())) {
            getActivity().finish();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Unwraps the UserBinderVO argument; null when there are no arguments.
     */
    public ChannelVo getUserBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        ChannelVo binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        return binderVO;
    }

    /**
     * Dismisses the import alert from showEmptyView if it is still up; nothing else happens here.
     */
    @Override
    public void hideKeyboard() {

        if (alertDialogListener != null) {
            MXAlertDialog.dismiss(alertDialogListener);
        }
    }

    /**
     * After permission, opens the system contact picker only when some activity can handle the
     * intent; the chosen contact comes back as REQUEST_CONTACT_PICKER.
     */
    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setData(ContactsContract.Contacts.CONTENT_URI);
                if (KeyboardUtils.canResolve(getActivity(), pick)) {
                    startActivityForResult(pick, BinderFragment.REQUEST_CONTACT_PICKER);
                }
            }
        });
    }

    /**
     * The chosen files come back in onActivityResult as REQUEST_FILE_PICKER and are uploaded with
     * the current folder.
     */
    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermissionByCode(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                ImagePicker.pickFile(getParentOrSelfFragment(), REQUEST_FILE_PICKER, true);

            }
        });
    }

    /**
     * Before the view is ready only the last requested page id is kept, since each call overwrites
     * the pending field. A digit-only id is fetched by sequence, e.g. "42" becomes
     * showPageProgress("page", 42); any other id opens a page built with this binder's id.
     */
    public void openPage(String pageId) {
        if (!viewReady) {
            this.pendingPageId = pageId;
            return;
        }
        this.pendingPageId = null;
        if (isNumeric(pageId)) {
            showPageProgress("page", Long.valueOf(pageId));
        } else {
            BinderPage page = new BinderPage();
            page.setId(pageId);
            page.setObjectId(binder.getBoardId());
            showMemberInfo(page);
        }
    }

    @Override
    public void openFlow(TodoItem2 flow) {
        this.openFlowDetail(flow);
    }

    /**
     * Opens the flow screen with false as the third argument; the flow object is passed on
     * unchanged.
     */
    public void openFlowDetail(TodoItem2 flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);

        Context context = getContext();
        ActivityLauncher.openFlow(context, flow, false);
    }

    public void openTodo(String todoId) {
        if (!viewReady) {
            this.pendingTodoId = todoId;
            return;
        }
        this.pendingTodoId = null;
        if (isNumeric(todoId)) {
            showPageProgress("todo", Long.valueOf(todoId));
        } else {
            TodoItem3 todo = new TodoItem3();
            todo.setId(todoId);
            todo.setObjectId(binder.getBoardId());
            onTodoClick(todo);
        }
    }

    /**
     * Same pending and numeric rules as openPage; a non-numeric id is posted as bus event 128
     * carrying a Feed with this binder's id.
     */
    public void openFeed(String feedId) {
        if (!viewReady) {
            this.pendingFeedId = feedId;
            return;
        }
        this.pendingFeedId = null;
        if (isNumeric(feedId)) {
            showPageProgress("feed", Long.valueOf(feedId));
        } else {
            BaseEntity feed = new Feed();
            feed.setId(feedId);
            feed.setObjectId(binder.getBoardId());
            BusEvent showFeedEvent = new BusEvent(feed, 128);
            EventBusHolder.getBus().post(showFeedEvent);
        }
    }

    /**
     * Finishes the activity only when KeyboardUtils.shouldFinish allows it; otherwise nothing
     * happens.
     */
    @Override
    public void showEmptyState() {
        if (KeyboardUtils.shouldFinish(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * Starts a call with the member as the peer user and no meet; a null member is logged and
     * ignored.
     */
    @Override
    public void showMember(BoardUser member) {
        if (member == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(member));
        ActivityLauncher.openCall((Context) getActivity(), (Meet) null, bundle);
    }

    @Override
    public void showInviteError(int errorCode, String errorMessage) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorMessage);
    }

    @Override
    public void showTodo(TodoItem3 todo) {
        if (todo == null || binder == null || !TextUtils.equals(todo.getObjectId(), binder.getBoardId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        this.showTodoDetail(todo);
    }

    /**
     * Only types 2050 and 2040 show a message; any other type is ignored.
     */
    @Override
    public void showErrorDialog(int type, String id) {
        if (type == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        } else if (type == 2040) {
            MXAlertDialog.show(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Asks whether to jump to the target binder, storing its ChannelVo in the dialog arguments;
     * onClickPositive reads it back and broadcasts ACTION_OPEN_BINDER, and the negative button
     * does nothing beyond the base class.
     */
    @Override
    public void showBinderDetail(UserBoard binder) {
        if (binder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        // Lower-cases and then capitalizes the label, so "NO" is shown as "No".
        builder.setNegativeButton(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.StringUtils.lowerCase(getString(R.string.NO))), this);
        Bundle args = new Bundle();
        ChannelVo binderVO = new ChannelVo();
        binderVO.applyEntity(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        builder.setArguments(args);
        super.showDialog(builder.build(), "jump_to_target_binder");
    }

    @Override
    public void onMembersInvited() {
        NavigationUtils.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Shown when the owner may name a delegate for the invitees; a delegate is made from the
     * binder settings' member menu, so here the invitation is confirmed like any other.
     */
    @Override
    public void showDelegateOption() {
        onMembersInvited();
    }

    /**
     * Opens the document only when its first page has page type 0; other documents, or a null one,
     * are ignored.
     */
    @Override
    public void showPage(Document2 document) {
        if (document != null && document.getFirstPage() != null && document.getFirstPage().getPageType() == 0) {
            Board board = new Board();
            board.setObjectId(binder.getBoardId());
            ActivityLauncher.openDocument(getActivity(), board, document);
        }
    }

    /**
     * The action id travels in the dialog arguments. Replace, Keep both and Cancel send 0, 1 and 2
     * to resolveFileConflict, through onClickPositive, onClickNeutral and onClickNegative.
     */
    @Override
    public void showAlert(String fileName, String id) {
        String message = BinderSdkManager.getFormattedString(R.string.a_file_name_has_already_been_shared_in_this_conversation, new Object[]{fileName});
        Bundle bundle = new Bundle();
        bundle.putString("action_id", id);
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Replace_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Replace, this);
        builder.setNeutralButton(getString(R.string.Keep_both).toUpperCase(), this);
        builder.setNegativeButton(getString(R.string.Cancel).toUpperCase(), this);
        builder.setArguments(bundle);
        super.showDialog(builder.build(), "replace_file");
    }

    public void updateWithArgs(Bundle args) {
        if (args == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }

        // getInt returns 0 when the key is missing, so arguments without a target view switch to
        // the chat tab.
        switchToTab(args.getInt("@BELRAZO_BINDER_TARGET_VIEW@"));

        Parcelable feedVOParcel = args.getParcelable("BinderFeedVO");
        FolderVo feedVO = Parcels.unwrap(feedVOParcel);
        if (feedVO != null) {
            Feed feed = feedVO.toEntity();
            BusEvent bevent = new BusEvent(feed, 128);
            EventBusHolder.getBus().post(bevent);
        }

        Parcelable replyVOParcel = args.getParcelable("BinderTodoVO");
        ReplyVo replyVo = Parcels.unwrap(replyVOParcel);
        if (replyVo != null) {
            TodoItem3 todoItem = replyVo.toEntity();
            if (todoItem != null) {
                showTodoDetail(todoItem);
            }
        }

        // The chat fragment is asked to handle open-in-binder even when args lacks the key, so it
        // can still act on a value stored earlier.
        if (chatFragment != null) {
            if (args.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", args.getParcelable("extra_open_in_binder"));
            }
            chatFragment.handleOpenInBinder();
        }
    }

    /**
     * Runs after onViewCreated, so tabGroup and the buttons exist here. The controller is looked
     * up under this binder's id; child fragments recovered in onCreate get this fragment as their
     * listener again, and the presenter is attached last, after all tab setup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // With tabs turned off in the config the whole bar is hidden, leaving whichever tab
        // fragment is shown.
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }
        updateTabIcons();
        addExtraTabs();
        if (chatFragment != null) {
            chatFragment.setListener(this);
        }

        if (todoFragment != null) {
            Fragment fragment = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if (fragment instanceof TodoListFragment) {
                ((TodoListFragment) fragment).setListener(this);
            }
        }
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Non-OK results are dropped before anything else; ActivityResultHelper sees each OK result
     * first, then the switch below handles the request codes this class owns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;

        ActivityResultHelper.handleActivityResult(getActivity(), this, requestCode, resultCode, data);

        switch (requestCode) {
            case 124:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The invitees come back as a Parcelable extra under InviteesVO.TAG and are
                    // passed straight to the presenter.
                    InviteesVO invitees = data.getParcelableExtra(InviteesVO.TAG);
                    if (presenter != null) {
                        presenter.inviteMembers(invitees);
                    }
                }
                break;
            case REQUEST_BINDER_SELECTOR:
                Bundle bundle = data.getExtras();
                // When join_meer_flag is true the meet in arg_meet_from_calendar is joined;
                // otherwise it is started as a scheduled meet.
                boolean isConfirm = data.getBooleanExtra("join_meer_flag", false);
                if (presenter == null) break;
                ChannelVo binderVO = Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                if (binderVO != null) {
                    if (isConfirm) {
                        presenter.joinMeet(binderVO.toEntity());
                    } else {
                        presenter.startScheduledMeet(binderVO.toEntity());
                    }
                }
                break;
            case REQUEST_FILE_PICKER:
                // Every picked uri is uploaded into the folder named by the current arguments, or
                // into the conversation when there is none.
                List<Uri> uris = UriUtils.getUris(data);
                Log.d(TAG, "Pick files, {}", uris);
                presenter.uploadFiles(uris, getBinderFolder());
                break;
            case REQUEST_CONTACT_PICKER:
                Uri contactPickerUri = data.getData();
                // The contact uri is turned into a file path; when no path results, nothing is
                // added.
                String filePath = FileUtils.getFilePath(getActivity(), contactPickerUri);
                if (filePath != null) {
                    File file = new File(filePath);
                    if (presenter != null) {
                        presenter.addLocalFile(getBinderFolder(), filePath, file.getName());
                    }
                }
                break;
            // A saved web note comes back as the uri of its .html file, which is added like a
            // scanned document.
            case 300:
                if (data != null && data.getData() != null && presenter != null) {
                    File note = new File(data.getData().getPath());
                    presenter.addLocalFile(getBinderFolder(), note.getPath(), note.getName());
                }
                break;
            case REQUEST_SCAN_DOCUMENT:
                // The scanner returns the created file's name in file_name; an empty or missing
                // name adds nothing.
                String filename = null;
                if(data != null) {
                    filename = data.getStringExtra("file_name");
                }
                Log.d(TAG, "Doc Scan file created: " + filename);
                if (!TextUtils.isEmpty(filename) && presenter != null) {
                    File file = new File(filename);
                    presenter.addLocalFile(getBinderFolder(), file.getPath(), file.getName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a picked menu action; the arguments tell where it was triggered.
     */
    @Override
    public void onAction(int actionId, View v, Bundle args) {
        // Makes sure an arguments Bundle exists so the putAll below has somewhere to write.
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }

        // drop the previous folder, the new arguments tell where the action was triggered
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        // Merges the action's arguments over the current ones, so REQUEST_FROM and any new
        // BinderFolderVO are what the launched step sees.
        super.getArguments().putAll(args);
        // Read after the merge, so the folder reflects where this action was triggered.
        Folder folder = getBinderFolder();
        // Each listed id starts one flow; any id not listed falls to the last branch, which hands
        // it to the configured PagerContract.
        if (120 == actionId) {
            openSelectBinder();
        } else if (320 == actionId) {
            takePhoto();
        } else if (330 == actionId) {
            takeVideo();
        } else if (300 == actionId) {
            pickPhotos(!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (310 == actionId) {
            pickVideos();
        } else if (70 == actionId) {
            String from = args.getString(REQUEST_FROM);
            // The whiteboard name is the localized Whiteboard string, an underscore and the
            // current date-time text; the screen size sets the canvas size.
            String filename = BinderSdkManager.getLocalizedString(R.string.Whiteboard) + "_" + DateFormatUtil.getCurrentDateTime(getActivity());
            NavigationUtils.ScreenSize wh = NavigationUtils.getScreenSize(getActivity().getApplication());
            if (presenter == null) {
                return;
            }
            // From chat the whiteboard is created with no folder, from files in the current
            // folder; any other origin creates nothing.
            if (REQUEST_FROM_CHAT.equals(from)) {
                presenter.createWhiteboardFile(null, wh.width, wh.height, filename);
            } else if (REQUEST_FROM_FILES.equals(from)) {
                presenter.createWhiteboardFile(folder, wh.width, wh.height, filename);
            }
        } else if (60 == actionId) {
            String from = args.getString(REQUEST_FROM);
            if (REQUEST_FROM_CHAT.equals(from)) {
                // The web editor is started for result 300, which onActivityResult turns into an
                // added file.
                WEditorFragment.launchCreate(getActivity(), getParentOrSelfFragment(), 300, this.binder);
            } else if (REQUEST_FROM_FILES.equals(from)) {
                WEditorFragment.launchCreate(getActivity(), getParentOrSelfFragment(), 300, folder);
            }
        } else if (130 == actionId) {
            Analytics.logEvent(145);
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(2), SettingsFragment.class.getName(), null);
        } else if (40 == actionId) {
            openLocalStorage();
        } else if (80 == actionId) {
            String from = args.getString(REQUEST_FROM);
            if (REQUEST_FROM_CHAT.equals(from)) {
                WebClipLauncher.open(this.binder, null);
            } else if (REQUEST_FROM_FILES.equals(from)) {
                WebClipLauncher.open(this.binder, folder);
            }
        } else if (500 == actionId) {
            // The repositories screen opens only when the presenter reports that it did not handle
            // a more-files action itself.
            if (!presenter.hasMoreFilesAction(getActivity(), folder)) {
                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), RepositoriesFragment.class.getName(), args);
            }
        } else if (110 == actionId) {
            // When MeetState holds a bundle callback and a binder exists, the callback gets this
            // board id instead of the location picker being opened.
            if (MeetState.getBundleCallback() != null && this.binder != null) {
                MeetState.getBundleCallback().onBundle(binder.getBoardId(), null);
            } else {
                openLocation();
            }
        } else if (90 == actionId) {
            if (chatFragment != null) {
                chatFragment.setModeTodo();
            }
        } else if (50 == actionId) {
            takeBinderClip();
        } else if (actionId == 0) {
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (100 == actionId) {
            openLocalContact();
        } else if (10 == actionId) {
            scanDocument();
        } else {
            EntityProvider binderConfig = BinderSdkManager.getInstance().getBinderConfig();
            if (binderConfig != null) {
                PagerContract pagerContract = binderConfig.getBinders();
                if (pagerContract != null) {
                    Bundle params = new Bundle();
                    params.putString("downloads", BinderSdkManager.getInstance().getAppDataFolder());
                    String from = args.getString(REQUEST_FROM);
                    params.putString(REQUEST_FROM, from);
                    params.putBoolean("flattened", false);
                    // The folder is forwarded only when the action came from the files tab.
                    if (!REQUEST_FROM_CHAT.equals(from) && REQUEST_FROM_FILES.equals(from)) {
                        params.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    pagerContract.openItem(getActivity(), actionId, params);
                }
            }
        }
    }

    /**
     * The built-in buttons map straight to their tabs. For any other button the index is its child
     * position plus its Integer tag, 0 for extra tabs; for example, with one extra tab after the
     * three built-ins, checking it gives 3 + 0 = 3.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchToTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            switchToTab(TAB_FILES);
        } else if (checkedId == R.id.btn_todo) {
            switchToTab(TAB_TODO);
        } else {
            int prevIndex = 0;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                RadioButton rb = (RadioButton) group.getChildAt(i);
                if (rb.isChecked()) {
                    int newIndex = (Integer) (rb.getTag()) + prevIndex;
                    switchToTab(newIndex);
                    return;
                }
                prevIndex++;
            }
        }
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
        super.onClickNeutral(dialog);
        if ("replace_file".equals(dialog.getTag())) {
            String actionId = dialog.getArguments().getString("action_id");
            // A missing action id means there is no conflict to resolve, so nothing is sent.
            if (TextUtils.isEmpty(actionId)) return;
            if (presenter != null) {
                presenter.resolveFileConflict(actionId, 1);
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // The stored binder parcel is forwarded unchanged in a local broadcast, so whichever
        // receiver handles ACTION_OPEN_BINDER opens that binder.
        if ("jump_to_target_binder".equals(tag)) {
            Parcelable parcel = dialog.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(IntentActions.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", parcel);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else if ("replace_file".equals(tag)) {
            String actionId = dialog.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (presenter != null) {
                presenter.resolveFileConflict(actionId, 0);
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        if ("replace_file".equals(dialog.getTag())) {
            String actionId = dialog.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (presenter != null) {
                presenter.resolveFileConflict(actionId, 2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        // The arguments must hold a ChannelVo. binder is used below without a null check.
        binder = getUserBinderVO().toEntity();
        if (binder != null) {
            BinderSdkManager.getInstance().setCurrentUser(binder);
        }

        // After recreation the child manager already holds the tab fragments, so they are found by
        // their tag names and kept in the fields; without this, createTabFragment would build
        // second instances.
        FragmentManager fragmentManager = super.getChildFragmentManager();
        if (savedInstanceState != null) {
            Fragment fragment = fragmentManager
                    .findFragmentByTag(getTabName(TAB_CHAT));
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
            }

            fragment = fragmentManager
                    .findFragmentByTag(getTabName(TAB_TODO));
            if (fragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) fragment;
            }

            fragment = fragmentManager
                    .findFragmentByTag(getTabName(TAB_FILES));
            if (fragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) fragment;
            }
        }

        // Starts with the fragment already in the container, if any, so the first switchToTab
        // hides it.
        currentFragment = fragmentManager
                .findFragmentById(R.id.content_container);

        // Restores mSelectedTab from saved state; the arguments pick the tab only on a fresh
        // start, so a restored tab is not overwritten.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "Open binder: {}", binder.getBoardId());

        // A new presenter is built on each onCreate and bound to this binder before any callbacks
        // can reach it.
        presenter = new BinderChatPresenter();
        presenter.initBinder(binder);

        if (savedInstanceState == null) {
            // arg_jump_to_tab takes precedence over the target view argument; without either key
            // the target view default 0, chat, applies.
            if (extras.containsKey("arg_jump_to_tab")) {
                mSelectedTab = extras.getInt("arg_jump_to_tab");
            } else {
                int target = getTargetViewFromArgs();
                mSelectedTab = target;
            }
        }
        if (extras.containsKey("BinderTodoVO")) {
            ReplyVo todoVo = Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
            if (todoVo != null) pendingTodo = todoVo.toEntity();
            openTodoDetail = extras.getBoolean("arg_open_todo_detail", true);
        }
        // Clears this binder's notifications and routes conversation events to the new presenter;
        // onResume registers it again.
        NotificationHelper.clearNotificationByBinderId(binder.getBoardId());
        ConversationEventDispatcher.setListener(presenter);
    }

    /**
     * On tablets, or whenever isFullScreenMode is true as it is here, the layout is inflated
     * through a clone of the inflater themed with MXTheme.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (KeyboardUtils.isTablet(getActivity()) || isFullScreenMode()) {
            LayoutInflater myInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme));
            mRootView = myInflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            // use default theme.
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
        handler.removeCallbacksAndMessages(null);
        // the presenter ends its binder subscriptions (a later change of the binder reached this closed screen)
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    /**
     * Registers the presenter again before super.onResume, since another screen may have replaced
     * the dispatcher's listener while this one was paused.
     */
    @Override
    public void onResume() {
        ConversationEventDispatcher.setListener(presenter);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    /**
     * This binder is the SDK's current one only while the fragment is started; onStop sets it back
     * to null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (binder != null) {
            BinderSdkManager.getInstance().setCurrentUser(binder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BinderSdkManager.getInstance().setCurrentUser((UserBoard) null);

    }

    /**
     * Finds the tab views and makes this fragment the group's listener; onCheckedChanged only
     * fires from this point on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTabButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTabButton = (RadioButton) view.findViewById(R.id.btn_files);
        todoTabButton = (RadioButton) view.findViewById(R.id.btn_todo);
        tabGroup.setOnCheckedChangeListener(this);

        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reports the content view's new top and its y position on screen only when the
                // top actually moved and MeetState holds a position callback.
                if (top != oldTop && MeetState.getPositionCallback() != null) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    MeetState.getPositionCallback().onPositionChanged(top, location[1]);
                }
            }
        });
    }

    /**
     * Left empty: this screen does not show the presenter's title.
     */
    @Override
    public void setTitle(String title) {

    }

    /**
     * Opens the page inside a Board that carries only this binder's id.
     */
    @Override
    public void showMemberInfo(BinderPage vo) {
        Board board = new Board();
        board.setObjectId(binder.getBoardId());
        ActivityLauncher.openPage(getActivity(), board, vo);
    }

    @Override
    public boolean consumeBack() {
        boolean consumed = false;
        if (mSelectedTab == TAB_CHAT) {
            if (chatFragment != null && chatFragment.consumeBackPress()) {
                consumed = true;
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null && filesFragment.handleBackPressed()) {
                consumed = true;
            }
        }
        Fragment detailFragment = FragmentUtils.findFragment(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (detailFragment != null && !detailFragment.isHidden()) {
            FragmentUtils.removeFragment(getChildFragmentManager(), detailFragment, R.anim.push_bottom_out);
            return true;
        }
        return consumed;
    }

    @Override
    public void dismissLoading() {
        restoreSelectedTab();
        if (pendingTodo != null && openTodoDetail) {
            showTodoDetail(pendingTodo);
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        if (!enabled && chatConfig != null) {
            chatConfig.isTabsEnabled();
        }
    }

    /**
     * Messages reach this fragment through this override and are all routed to
     * handlePickerMessage.
     */
    @Override
    public void handleMessage(Message msg) {
        handlePickerMessage(msg);
    }

    private void handlePickerMessage(Message msg) {
        // Only message 1012 with a data bundle is handled. arg1 selects the kind: 5 is a taken
        // video, 4 a picked video, 1 or 6 a taken photo, 2 a list of picked photos and 8 a
        // location; msg.obj is cast to the matching type and anything else is ignored.
        if (msg.what == 1012 && msg.getData() != null) {
            switch (msg.arg1) {
                case 5: {
                    MediaFileInfo.VideoFileInfo video = (MediaFileInfo.VideoFileInfo) msg.obj;
                    onTakeVideo(video);
                    break;
                }
                case 4:{
                    MediaFileInfo.VideoFileInfo video = (MediaFileInfo.VideoFileInfo) msg.obj;
                    onPickVideos(video);
                    break;
                }
                case 1:
                case 6: {
                    MediaFileInfo.GeoFileInfo photo = (MediaFileInfo.GeoFileInfo) msg.obj;
                    onTakePhoto(photo);
                    break;
                }
                case 2: {
                    List<MediaFileInfo.GeoFileInfo> photos = (List<MediaFileInfo.GeoFileInfo>) msg.obj;
                    onPickPhotos(photos);
                    break;
                }
                case 8: {
                    MediaFileInfo.GeoFileInfo geo = (MediaFileInfo.GeoFileInfo) msg.obj;
                    onGeoLocation(geo);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A null video is ignored; otherwise it is added to the folder from the arguments only when
     * the request came from the files tab.
     */
    private void onPickVideos(MediaFileInfo.VideoFileInfo video) {

        if (video == null) {
            return;
        }

        Log.d(TAG, "onPickVideos() - succeed");

        Folder folder = null;
        String from = getRequestFrom();
        if (REQUEST_FROM_FILES.equals(from)) {
            folder = getBinderFolder();
        }

        if (presenter != null) {
            presenter.addVideo(video, folder);
        }
    }

    /**
     * A null location is logged and ignored; otherwise a link is built from it and sent with it to
     * the presenter, using the same files-only folder rule.
     */
    private void onGeoLocation(MediaFileInfo.GeoFileInfo geo) {
        Log.d(TAG, "onGeoLocation()");

        if (geo == null) {
            Log.e(TAG, "Invalid parameters location=" + geo);
            return;
        }

        Folder folder = null;
        String from = getRequestFrom();
        if (REQUEST_FROM_FILES.equals(from)) {
            folder = getBinderFolder();
        }
        String link = LinkUtil.getLocationLink(geo, getActivity());
        if (presenter != null) {
            presenter.addGeoLocation(geo, folder, link);
        }
    }

    /**
     * Capture mode is cleared before the null check, so it is reset even when no photo came back.
     */
    private void onTakePhoto(MediaFileInfo.GeoFileInfo photo) {
        KeyboardUtils.setCaptureMode(false, getActivity());

        if (photo == null) {
            return;
        }

        Log.d(TAG, "onTakePhoto() succeed");

        Folder folder = null;
        String from = getRequestFrom();
        if (REQUEST_FROM_FILES.equals(from)) {
            folder = getBinderFolder();
        }

        if (presenter != null) {
            presenter.addFile(photo, folder);
        }
    }

    /**
     * Like onTakePhoto: capture mode is cleared first, then the video is added with the files-only
     * folder rule.
     */
    private void onTakeVideo(MediaFileInfo.VideoFileInfo video) {
        KeyboardUtils.setCaptureMode(false, getActivity());

        if (video == null) {
            return;
        }

        Log.d(TAG, "onTakeVideo() succeed");

        Folder folder = null;
        String from = getRequestFrom();
        if (REQUEST_FROM_FILES.equals(from)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.addVideo(video, folder);
        }
    }

    private String getTabName(int tab) {
        String name = null;
        switch (tab) {
            case TAB_CHAT:
                name = ChatFragment.class.getSimpleName();
                break;
            case TAB_FILES:
                name = FilesFragment.class.getSimpleName();
                break;
            case TAB_TODO:
                name = TodoFragment.class.getSimpleName();
                break;
            default:
                RadioButton childButton = (RadioButton) tabGroup.getChildAt(tab);
                if (childButton != null && childButton.getTag(R.id.tag_key_1) != null && childButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    name = ((ChatController.ChatTab) childButton.getTag(R.id.tag_key_1)).getFragment().getClass().getSimpleName();
                }
                break;
        }
        return name;
    }

    @Override
    public void onTodoClick(TodoItem todoItem) {
        openTodoItem(todoItem, true);
    }

    @Override
    public void openTodoItem(TodoItem todoItem, boolean openDetailTogether) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todoItem));
        } else {
            showTodoOrFlow(todoItem, openDetailTogether);
        }
    }

    /**
     * Never asks for the flow detail to be opened together with the flow.
     */
    public boolean showTodoDetail(TodoItem vo) {
        return showTodoOrFlow(vo, false);
    }

    public boolean showTodoOrFlow(TodoItem vo, boolean openDetailTogether) {
        BusEvent bevent = new BusEvent(108);
        bevent.setData(vo);
        Bundle extras = new Bundle();
        extras.putInt("arg_start_from_tag", 2);
        bevent.setExtras(extras);
        EventBusHolder.getBus().post(bevent);

        Bundle args = new Bundle();
        if (vo instanceof TodoItem3) {
            ReplyVo todoVo = new ReplyVo();
            todoVo.applyEntity((TodoItem3) vo);
            args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
            args.putBoolean("extra_need_clear_focus_for_edittext", true);
            NavigationUtils.startFragmentForResult(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.REQUEST_CODE);

        } else if (vo instanceof TodoItem2) {
            PageVo todo = new PageVo();
            TodoItem2 flow = (TodoItem2) vo;
            todo.applyEntity(flow);
            args.putParcelable("BinderFlowVO", Parcels.wrap(todo));

            ActivityLauncher.openFlowWithDetail(getActivity(), flow, false, openDetailTogether);
        }
        return false;
    }

    /**
     * Unlike showTodoOrFlow, opens the detail screen without expecting a result and without
     * showing the keyboard.
     */
    @Override
    public void showTodoItem(TodoItem3 todoItem) {
        Bundle args = new Bundle();
        ReplyVo todoVo = new ReplyVo();
        todoVo.applyEntity(todoItem);
        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
        args.putBoolean("arg_flow_detail_show_keyboard", false);

        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), TodoDetailsFragment.class.getName(), args);
    }

    @Override
    public void showChatView() {

        // Shows a Connecting progress indicator; this fragment does not hide it again.
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void showTitleText(String title) {
        // Opens the meeting screen with an empty extras Bundle.
        Bundle extras = new Bundle();
        ActivityLauncher.openMeeting(getContext(), extras);
    }

    @Override
    public void showFeed(Feed feedVO) {
        if (feedVO != null) {
            final BusEvent bevent = new BusEvent(feedVO, 128);
            // posted: the binder can be ready before the chat tab that hears 128 has been added
            handler.post(() -> EventBusHolder.getBus().post(bevent));
        }
    }

    @Override
    public void finishActivity() {
        NavigationUtils.finishActivity(getActivity());

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (binder.isOrgPublicBoard()) {
            todoTabEnabled = false;
        } else if (refreshing && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo)) {
            todoTabEnabled = true;
        } else {
            todoTabEnabled = false;
        }

        updateTabVisibility();
    }

    @Override
    public void showPageProgress(String type, long sequence) {
        // A sequence of -1 means the type and sequence come from the type and feed_sequence
        // arguments instead.
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }
        if (sequence != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                presenter.fetchEntityBySequence("flow", sequence);
            } else if (type.equals("todo")) {
                presenter.fetchEntityBySequence("todo", sequence);
            } else if (type.equals("feed")) {
                presenter.fetchEntityBySequence("feed", sequence);
            } else if (type.equals("page")) {
                presenter.fetchEntityBySequence("page", sequence);
            }
        }
    }

    /**
     * Left empty, like the view callbacks below with empty bodies: the presenter may call them,
     * but this screen does nothing for them.
     */
    @Override
    public void showItems(ArrayList<StringPair> items) {

    }

    @Override
    public void showSubtitle(String subtitle) {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setLoadingVisible(boolean visibel) {

    }

    @Override
    public void showBinderMenu() {
        // Shows a Starting progress indicator; this fragment does not hide it again.
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public void clearList() {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void showErrorMessageRes(int resId) {

    }

    @Override
    public void showBinderInfo(Board board) {

    }

    /**
     * Does nothing; dialog choices are acted on in onClickPositive, onClickNeutral and
     * onClickNegative above.
     */
    @Override
    public void onClick(View view) {
    }
}
