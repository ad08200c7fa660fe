/*
 * Base fragment for a flow's details screen. It shows the flow's feed list in a RecyclerView and
 * lets the user post, edit, copy and delete comments, attach files, play audio, and set due dates,
 * reminders, bookmarks and to-do state. onCreate reads the flow from the arguments and builds the
 * presenter, the attachment helper and the chat config. onViewCreated wires the list, input helper
 * and edit box, then attaches the presenter, which pushes data back through callbacks such as
 * onBinderFlowLoaded, setFeedList, addFeeds, updateFeeds and removeFeeds. User actions go the
 * other way, each forwarded to a presenter method, and editingMessage and editingFeed carry a
 * comment picked from the context menu through to the edit, save or delete step.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.common.file.CreateFileData;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.todo.ObjectPickerFragment;
import com.belrazo.binder.ui.flow.todo.DatePickerDialogFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.todo.detail.fragment.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.vo.MemoVo;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * T is the presenter type, K the type of the base object cast from flow.getBaseObject(), and V the
 * details view that subclasses build and that is placed in the feed adapter.
 */
public abstract class AbsFlowDetailsFragment<T extends FlowPresenter, K extends BaseEntity, V extends BaseFlowView> extends BaseFragment3<T> implements FlowCallbacks, InputHelper.Listener, View.OnClickListener, ActionBarProvider, AttachmentHelper.Listener, BaseActivity.BackPressHandler, FlowDataSource.Callback, BaseFlowView.Listener,
        DatePickerDialogFragment.Listener, FlowController.FlowListener, AttachmentHelper.Callback {

    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();

    /**
     * Set in onCreate from the BinderFlowVO argument and replaced by each non-null
     * onBinderFlowLoaded. When the argument is missing it stays null, so no attachment helper or
     * chat controller is set up and the input box starts hidden.
     */
    protected TodoItem2 flow;
    /**
     * Taken from the first loaded flow's base object and then kept, because onBinderFlowLoaded
     * only fills it while it is still null.
     */
    protected K entity;
    /**
     * Rebuilt on each non-null flow load, carrying only the flow's binder id as its object id. The
     * chat controller lookups for attachment deletion and 2FA read that id.
     */
    protected Board binder;
    /**
     * Set to 1 when Edit is chosen from the context menu.
     */
    public int editMode = 1;

    public ContextMenuRecyclerView recyclerView;
    /**
     * Created in onViewCreated. Callbacks that can run before it exists check it for null.
     */
    protected FlowDataSource feedAdapter;
    /**
     * Created lazily on first playback. It is released, with the keyboard hidden first, in onPause
     * and again in onDestroy, so each resume starts without a player.
     */
    private FlowController audioController;
    /**
     * True between onSuspend and clearPaused. While set, updateFeedBinding leaves the keyboard
     * alone.
     */
    protected boolean paused;
    private boolean isScrolling;

    protected V detailsView;
    protected InputHelper inputHelper;
    protected LinearLayout inputBox;
    protected BrandingStateImageView bookmarkIcon;
    protected TextView todoLabel;
    protected BrandingSwitch todoSwitch;
    protected ImageView moreButton;
    private View actionMenuView;
    protected ActionBarView actionBar;
    protected boolean isHalfScreen = false;
    /**
     * Raised by onTextSend and createAudioFile so that the next addFeeds batch scrolls the list
     * toward its end. addFeeds lowers it again.
     */
    protected boolean pendingScroll = false;
    protected Handler handler = new Handler(); // helper to schedule something in the future

    protected LinearLayout editMessageBox;
    protected EmojiconAutoMentionedTextView messageInput;
    protected TextView saveButton;

    /**
     * Feed whose comment is loaded in the edit box. It is set when Edit is picked and read by
     * sendInput to choose between updating and sending. clearInput does not reset it; only
     * onDestroy or the next Edit does.
     */
    public Feed editingFeed = null;
    /**
     * Comment of the feed last picked from the context menu. showEditMessage fills the edit box
     * from it, sendMessage passes it to the presenter, and deleteChatReply only proceeds while it
     * is set.
     */
    protected CommentEntry editingMessage;
    /**
     * Read from the binder's chat controller in onCreate. While it is null, the context menu uses
     * 30-minute edit and delete windows and no age limit for file deletion.
     */
    protected ChatConfig chatConfig;
    protected ChatControllerImpl chatController;

    /**
     * Created in onCreate with an empty list and filled by setMentionUsers and setMentionGroups.
     * parseMentions reads its current participants at send time.
     */
    private ParticipantListAdapter<UserInfo> mentionAdapter;

    protected AttachmentHelper attachmentPicker;

    /**
     * Non-null only while the importing alert is up. Its dismiss callback nulls it, so
     * dismissAlert does nothing without an alert and the next showImportingDialog builds a fresh
     * listener.
     */
    private MXAlertDialog.AlertDialogListener importDialogListener = null;

    /**
     * Added in onViewCreated and removed in onDestroyView, so the activity's fragment manager does
     * not keep calling into a fragment whose view is gone.
     */
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Called once from onCreate; the result is then initialized with the flow, which may be null.
     */
    protected abstract T createController();

    // all feed actions are added to context menu group 18
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        // Builds the long-press menu for a feed row from the feed's type, whether it is the user's
        // own, edit rights and age. Age windows are in milliseconds and -1 means no limit.
        // Example: with no chatConfig, a comment created 10 minutes ago is 600000 ms old, inside
        // the 1800000 ms default, so Edit and Delete are offered; at 31 minutes only Copy is left.
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A menu opened without adapter position info gets no items.
            if (menuInfo == null) {
                return;
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Position 0 is left to the subclass through onCreateFeedContextMenu instead of the
            // type switch below.
            if (info.position == 0) {
                onCreateFeedContextMenu(menu, v, menuInfo);
                return;
            }
            DecoratedFeed feedView = null;
            if (feedAdapter != null) {
                feedView = feedAdapter.getFeedAt(info.position);
            }
            if (feedView == null) {
                return;
            }

            int modifyExpireTimeMs = chatConfig != null ? chatConfig.getModifyExpireTime() : (int) DateUtils.MINUTE_IN_MILLIS * 30;
            int deleteExpireTimeMs = chatConfig != null ? chatConfig.getDeleteExpireTime() : (int) DateUtils.MINUTE_IN_MILLIS * 30;
            int fileDeleteExpireTimeMs = chatConfig != null ? chatConfig.getFileDeleteExpireTime() : -1;

            int feedType = feedView.getFeed().getFeedType();
            switch (feedType) {
                // Comment feeds get Copy for any non-blank comment. Edit and Delete are added only
                // for the user's own feeds while canEdit holds: Edit inside the modify window,
                // Delete inside the delete window and only with enable_delete_binder_content on.
                // handleContextMenuItem acts on ids 1001 to 1003 directly.
                case 630:
                case 632:
                case 635:
                case 636:
                case 637:
                case 102: {
                    CommentEntry comment = FeedMessages.getComment(feedView.getFeed());
                    if (!CommentFormatter.isBlank(comment)) {
                        menu.add(18, 1003, 0, getString(R.string.Copy));
                    }
                    // Returning instead of breaking ends menu building here, so other people's
                    // comments keep only Copy.
                    if (!feedView.isMine()) { return; }
                    if (!canEdit()) { return; }
                    if (!CommentFormatter.isBlank(comment) && (modifyExpireTimeMs == -1
                            || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= modifyExpireTimeMs))) {
                        menu.add(18, 1001, 0, getString(R.string.Edit));
                    }
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (deleteExpireTimeMs == -1 || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= deleteExpireTimeMs)) {
                            menu.add(18, 1002, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // Same rules as above with ids 1020 to 1022, after skipping invalid feeds.
                // handleContextMenuItem has no case for these ids, so they reach
                // onContextMenuAction for the subclass.
                case 605: {
                    if (feedView.isInvalid()) {
                        break;
                    }

                    CommentEntry comment = FeedMessages.getComment(feedView.getFeed());
                    if (!CommentFormatter.isBlank(comment)) {
                        menu.add(18, 1020, 0, getString(R.string.Copy));
                    }

                    if (!feedView.isMine()) { return; }
                    if (!canEdit()) { return; }
                    if (!CommentFormatter.isBlank(comment) && (modifyExpireTimeMs == -1
                            || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= modifyExpireTimeMs))) {
                        menu.add(18, 1021, 0, getString(R.string.Edit));
                    }
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (deleteExpireTimeMs == -1 || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= deleteExpireTimeMs)) {
                            menu.add(18, 1022, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // Ids 1017 to 1019 follow the same pattern and likewise reach onContextMenuAction.
                case 260: {
                    if (feedView.isInvalid()) {
                        break;
                    }

                    CommentEntry comment = FeedMessages.getComment(feedView.getFeed());
                    if (!CommentFormatter.isBlank(comment)) {
                        menu.add(18, 1017, 0, getString(R.string.Copy));
                    }

                    if (!feedView.isMine()) { return; }
                    if (!canEdit()) { return; }
                    if (!CommentFormatter.isBlank(comment) && (modifyExpireTimeMs == -1
                            || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= modifyExpireTimeMs))) {
                        menu.add(18, 1018, 0, getString(R.string.Edit));
                    }
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (deleteExpireTimeMs == -1 || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= deleteExpireTimeMs)) {
                            menu.add(18, 1019, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // File feeds get only Delete (1012). It needs edit rights, non-empty file info and
                // a feed still inside the file delete window; whose feed it is is not checked
                // here.
                case 640:
                case 641:
                case 642:
                case 645:
                case 646:
                case 647:
                case 720:
                case 721:
                case 722:
                case 724:
                case 726: {
                    if (!canEdit()) { return; }
                    if (!feedView.getFeed().getFileInfo().isEmpty()) {
                        if (fileDeleteExpireTimeMs == -1 || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= fileDeleteExpireTimeMs)) {
                            menu.add(18, 1012, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // Delete (1013) here needs attachment info, a to-do that exists and is not
                // completed, and the file delete window. During a meeting the edit right comes
                // from the presenter's flow-edit flag instead of canEdit. Id 1013 also falls
                // through to onContextMenuAction.
                case 606: {
                    TodoItem todo = feedView.getFeed().getTodo();
                    boolean canDelete = !feedView.getFeed().getAttachmentInfo().isEmpty() &&
                            todo != null && !todo.isCompleted() &&
                            (fileDeleteExpireTimeMs == -1 || (System.currentTimeMillis() - feedView.getFeed().getCreatedTime() <= fileDeleteExpireTimeMs));

                    if (!canDelete) { break; }
                    boolean canEdit = presenter.isInMeeting() ? !presenter.isFlowEditDisabled() : canEdit();
                    if (!canEdit) { return; }
                    menu.add(18, 1013, 0, getString(R.string.Delete));
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
        return view;
    }

    /**
     * Runs after onCreate, so flow, presenter and attachmentPicker already exist here. It wires
     * the list, adapter, details view, input helper, edit box and back stack listener, then
     * attaches the presenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedAdapter = new FlowDataSource(this);
        detailsView = createDetailsView();
        // The binder-name flag comes from the arguments and must be set before the adapter gets
        // the view.
        detailsView.setFlag(shouldShowBinderName());
        feedAdapter.setView(detailsView);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list closes the attachment picker.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (attachmentPicker != null) {
                        attachmentPicker.hide();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A drop in the list's bottom edge, for example when the keyboard resizes the
                // window, scrolls to the last row after 100 ms. With 5 rows, lastPosition is 4;
                // with a single row it is 0 and no scroll happens.
                if (bottom < oldBottom) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
                            if (lastPosition > 0) {
                                recyclerView.smoothScrollToPosition(lastPosition);
                            }
                        }
                    }, 100);
                }
            }
        });
        recyclerView.setOnCreateContextMenuListener(contextMenuListener);

        // InputHelper is a shared instance bound here to this activity and view; onDestroyView
        // detaches it again.
        InputHelper inputHelper = InputHelper.getInstance();
        inputHelper.attach(getActivity(), view);
        inputHelper.setShowQuickInput(shouldShowQuickInput());
        inputHelper.setShowAttachButton(shouldShowAttachButton());
        inputHelper.setListener(this);
        this.inputHelper = inputHelper;

        // update input box view
        inputBox = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // Shown only when a flow was passed in. onEditableChanged later sets it again from
        // canEdit.
        inputBox.setVisibility((flow != null) ? View.VISIBLE : View.GONE);

        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            if (fragmentManager != null) {
                // Date picker dialogs live in the platform fragment manager under these tags. A
                // dialog found here after the fragment is recreated is pointed back at this
                // instance, so onCustomButtonClicked reaches it.
                DatePickerDialogFragment fragment = (DatePickerDialogFragment) fragmentManager.findFragmentByTag("FLOW_DUE_DATE_DLG");
                if (fragment != null) {
                    fragment.setListener(this);
                }

                fragment = (DatePickerDialogFragment) fragmentManager.findFragmentByTag("REMIND_DATE_PICKER");
                if (fragment != null) {
                    fragment.setListener(this);
                }
            }
        }

        editMessageBox = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        // While editing, resize mode lets the edit box rise above the keyboard. Losing focus
        // returns to pan, the mode set in onActivityCreated.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() == null) {
                    return;
                }

                if (hasFocus) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled whenever the box has any text. Text made only of spaces and
                // newlines still enables it and is rejected in onClick.
                boolean enable = !TextUtils.isEmpty(s);
                if (saveButton != null) {
                    saveButton.setEnabled(enable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView) view.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        // Attaching after the views exist lets presenter callbacks update them right away.
        if (presenter != null) {
            presenter.attachView(this);
        }

        backStackListener = new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (AbsFlowDetailsFragment.this.inputHelper != null) {
                    AbsFlowDetailsFragment.this.inputHelper.refresh();
                }
            }
        };
        // Any back stack change in the activity refreshes the input helper. The listener is
        // removed in onDestroyView.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        if (attachmentPicker != null) {
            // Restores the attachment picker's state from the child fragment manager when the view
            // is rebuilt.
            attachmentPicker.restore(getChildFragmentManager());
        }
    }

    /**
     * These argument readers need non-null arguments. Defaults for absent keys are: keyboard
     * false, base info true, binder name false.
     */
    protected boolean shouldShowKeyboard() {
        if (super.getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_keyboard");
        }
        return false;
    }

    protected boolean shouldShowBaseInfo() {
        if (super.getArguments().containsKey("arg_flow_show_base_info")) {
            return super.getArguments().getBoolean("arg_flow_show_base_info", true);
        } else {
            return true;
        }
    }

    protected boolean shouldShowBinderName() {
        if (super.getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        } else {
            return false;
        }
    }

    /**
     * Subclass hooks with these defaults: action menu shown, quick input hidden, attach button
     * shown.
     */
    protected boolean shouldShowActionMenu() {
        return true;
    }

    protected boolean shouldShowQuickInput() {
        return false;
    }

    protected boolean shouldShowAttachButton() {
        return true;
    }

    /**
     * onBinderFlowLoaded calls this one second after a load, when editing is allowed and the
     * show-keyboard argument is set.
     */
    protected void setInputHelperEnabled(boolean enabled) {
        if (inputHelper != null) {
            inputHelper.setEnabled(enabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets pan mode once the activity exists. The message input's focus listener switches
        // between resize and pan afterwards.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the controller stops playback. hideKeyboard runs first and, since the
        // controller still exists at that point, also dismisses its UI.
        if (audioController != null) {
            hideKeyboard();
            audioController.release();
            audioController = null;
        }
        if (inputHelper != null) {
            inputHelper.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Needs non-null arguments. The flow arrives as a parceled PageVo under BinderFlowVO;
        // isHalfScreen later hides the bookmark icon.
        if (super.getArguments().containsKey("BinderFlowVO")) {
            PageVo flowVo = Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"));
            flow = flowVo.toEntity();
        }

        isHalfScreen = getArguments().getBoolean("arg_flow_show_is_half", false);
        mentionAdapter = new ParticipantListAdapter<>(getActivity(), new ArrayList<UserInfo>());

        // The presenter is created and initialized before any view exists; attachView follows in
        // onViewCreated.
        presenter = createController();
        presenter.initialize(flow);
        // Attachment picking and chat settings both need the flow's binder id, so both are skipped
        // when there is no flow.
        if (flow != null) {
            attachmentPicker = new AttachmentHelper(this, mPermissionHelper, this, this);
            attachmentPicker.setBinderId(flow.getBinderId());

            // The chat controller is looked up by the flow's binder id, the same key
            // attachmentPicker uses as its binder id.
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(flow.getBinderId(), "ChatController");
            this.chatController = controller;
            if (controller != null) {
                this.chatConfig = controller.getChatConfig();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter and input helper are detached before the views are torn down, so no later
        // callback reaches a destroyed view.
        if (presenter != null) {
            presenter.detachView();
        }
        if (inputHelper != null) {
            inputHelper.detach(this);
        }
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Final teardown: the presenter is cleaned up, the attachment helper and any player are
        // released, and the edit state is dropped.
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }

        if (attachmentPicker != null) {
            attachmentPicker.release();
            attachmentPicker = null;
        }
        if (audioController != null) {
            audioController.release();
            audioController = null;
        }
        editingMessage = null;
        editingFeed = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the one openTodoDetail uses; every other code belongs to the attachment
        // picker. On RESULT_OK the returned vo picks the assignee: a NoteVo becomes a BoardUser, a
        // MemoVo a TeamMember, and missing data assigns null. Results other than RESULT_OK are
        // ignored.
        if (requestCode != 100) {
            if (attachmentPicker != null) {
                attachmentPicker.handleActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Object object = Parcels.unwrap(data.getParcelableExtra("vo"));
                if (object instanceof NoteVo) {
                    BoardUser user = ((NoteVo) object).toEntity();
                    if (presenter != null) {
                        presenter.assignTo(user);
                    }
                } else if (object instanceof MemoVo) {
                    TeamMember member = ((MemoVo) object).toEntity();
                    if (presenter != null) {
                        presenter.assignTo(member);
                    }
                }
            } else {
                if (presenter != null) {
                    presenter.assignTo(null);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the action bar back button, bookmark icon, more button, and the edit
        // box's Cancel and Save.
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.iv_flow_book_mark == id) {
            onBookmarkClicked();
        } else if (R.id.btn_more == id) {
            onMoreClicked(view);
        } else if (id == R.id.tv_cancel) {
            clearInput();
        } else if (id == R.id.tv_save) {
            String content = messageInput.getText().toString();
            // Only spaces and newlines are stripped for this emptiness test, so " \n " is dropped
            // while text containing a tab is not.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
                // It is empty message
                return;
            }

            // Saving text equal to the formatted original only closes the box, with no request
            // sent.
            String originalMessage = String.valueOf(CommentFormatter.format(editingMessage));
            if (messageInput != null && org.apache.commons.lang3.StringUtils.equals(content, originalMessage)) {
                clearInput();
                return;
            }

            // sendInput reads the text still in the box, so clearInput must come after it.
            sendInput();
            clearInput();
        }
    }

    /**
     * Acts only while editingFeed is set. Feed type 102 updates that comment with the new text and
     * its mentions; any other type goes through sendMessage with editingMessage. The keyboard is
     * toggled at the end even when editingFeed is null.
     */
    protected void sendInput() {
        if (messageInput == null) {
            return;
        }

        String content = messageInput.getText().toString();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
            // It is empty message
            return;
        }

        if (editingFeed != null) {
            if (editingFeed.getFeedType() == 102) {
                if (presenter != null) {
                    presenter.updateComment(editingFeed, content, parseMentions(content));
                }
            } else {
                sendMessage(content);
            }
        }
        KeyboardUtils.toggleKeyboard(messageInput.getContext(), messageInput);
    }

    /**
     * Empties and hides the edit box and drops editingMessage. editingFeed is left as it is.
     */
    private void clearInput() {
        if (messageInput != null) {
            messageInput.setText("");
        }
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        editingMessage = null;
    }

    /**
     * shareBinder attaches this feed to its broadcast when it is not null.
     */
    protected Feed getLatestFeed() {
        if (flow != null) {
            return flow.getBaseObjectFeed();
        }
        return null;
    }

    /**
     * Called once in onViewCreated. The view goes into the adapter and then receives the flow,
     * entity and edit state on each load.
     */
    protected abstract V createDetailsView();

    /**
     * Builds the menu for list position 0, which the type-based menu skips.
     */
    protected abstract void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    /**
     * Receives the context menu items that handleContextMenuItem has no case for, together with
     * the selected feed.
     */
    protected void onContextMenuAction(MenuItem item, DecoratedFeed decoratedFeed) {
        // Do nothing by default
    }

    /**
     * Deletes only while a comment is selected. The feed may be a bare Feed holding just an object
     * id and id, rebuilt from dialog arguments in onClickPositive.
     */
    protected void deleteChatReply(Feed feed) {
        if (editingMessage == null) {
            return;
        }

        if (presenter != null) {
            presenter.deleteFeedMessage(feed);
            editingMessage = null;
        }
    }

    @Override
    public void onCloseRequested() {
        onClose();
    }

    /**
     * Tells the presenter the flow changed, then finishes the host activity. The back press, the
     * close button, onCloseRequested and the binder-deleted alert all end here.
     */
    @Override
    public void onClose() {
        presenter.notifyFlowChanged();
        NavigationUtils.finishActivity(getActivity());
    }

    protected void onMoreClicked(View view) {

    }

    /**
     * The back button is shown unless key_show_back is false in the arguments.
     */
    protected void setupBackButton() {
        if (getArguments() != null && !getArguments().getBoolean("key_show_back", true)) {
            actionBar.hideLeftButton();
        } else {
            actionBar.showLeftButton();
        }
    }

    @Override
    public void clearPaused() {
        paused = false;
    }

    /**
     * Marks the fragment paused and hides the keyboard; clearPaused ends the paused state.
     */
    @Override
    public void onSuspend() {
        paused = true;
        hideKeyboard();
    }

    /**
     * Always claims the back press. A visible attachment picker is closed first; otherwise the
     * screen closes.
     */
    @Override
    public boolean consumeBack() {
        // check to see if the AttachmentPicker is visible
        if (attachmentPicker != null && attachmentPicker.isShowing()) {
            attachmentPicker.hide();
        } else {
            onClose();
        }
        return true;
    }

    protected void onDeleteBaseObject() {
    }

    @Override
    public void onCompleteTodo(boolean completed) {
        Log.i(TAG, "onCompleteTodo");
        if (presenter != null) {
            presenter.completeTodo(completed);
        }
    }

    /**
     * Toggles the mark by sending the opposite of flow.isMarked(), which needs a loaded flow.
     */
    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (presenter != null) {
            presenter.flagTodo(!isPriority());
        }
    }

    protected boolean isPriority() {
        return flow.isMarked();
    }

    protected long getRemindTime() {
        return flow.getMyReminderTime();
    }

    /**
     * Returns 0 without a flow; showDueDatePicker treats only values above 0 as an existing due
     * date.
     */
    protected long getDueDate() {
        if (flow != null) {
            return flow.getDueTime();
        }
        return 0;
    }

    /**
     * Empty string until a flow has loaded; openTodoDetail passes this value on.
     */
    protected String getBinderId() {
        if (binder != null) {
            return binder.getUserBoard().getBoardId();
        }
        return "";
    }

    /**
     * Presenter callback with the loaded flow. It replaces flow and binder, pushes flow, entity
     * and edit rights into the details view, refreshes the list and bookmark state, and applies
     * the binder's access level.
     */
    @Override
    public void onBinderFlowLoaded(TodoItem2 flow) {
        if (flow != null) {
            this.flow = flow;

            if (entity == null) {
                entity = (K) flow.getBaseObject();
            }

            // The binder is rebuilt on every load and carries only the flow's binder id as
            // object id.
            binder = new Board();
            binder.setObjectId(flow.getBinderId());
        }

        if (detailsView != null) {
            detailsView.applyFlow(flow);
            detailsView.applyEntity(entity);
            detailsView.setCanEdit(canEdit());
            detailsView.setActivity(getActivity());
        }

        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }

        updateBookmarkState();
        // binder.isHighAccess() decides whether editing is on. When it is and the show-keyboard
        // argument is set, input is enabled after 1000 ms through the handler.
        boolean flowTodoEnabled = binder.isHighAccess();
        onEditableChanged(flowTodoEnabled);
        if (flowTodoEnabled && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputHelperEnabled(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onFeedListUpdated() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the whole list, wrapping each kept feed in DecoratedFeed. Unsupported types are
     * dropped, and so is any feed that isSignatureCompleted pairs with prevFeed; prevFeed stays
     * the list's first feed for every comparison. A null list leaves the adapter untouched, and an
     * empty one clears it.
     */
    @Override
    public void setFeedList(List<Feed> feeds) {
        if (feeds == null) { return; }

        List<DecoratedFeed> decoratorList = new ArrayList<>();

        Feed prevFeed = null;
        if (!feeds.isEmpty()) {
            prevFeed = feeds.get(0);
        }

        for (Feed feed : feeds) {
            // not supported feed type
            if (!FeedMessages.isSupportedFeedType(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getFeedType());
                continue;
            }

            if (FeedMessages.isSignatureCompleted(prevFeed, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }

            decoratorList.add(DecoratedFeed.wrap(feed));
        }

        feedAdapter.setFeeds(decoratorList);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Appends new feeds. When a send raised pendingScroll, it scrolls to the adapter's item count
     * after 600 ms and clears the flag, so later batches do not scroll.
     */
    @Override
    public void addFeeds(List<Feed> feeds) {
        if (feedAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {
            feedAdapter.addFeeds(feeds);
        }

        if (pendingScroll) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(feedAdapter.getItemCount());
                }
            }, 600);
            pendingScroll = false;
        }
    }

    /**
     * Updates each feed in place. If one of them is the feed being played, the keyboard is hidden
     * first.
     */
    @Override
    public void updateFeeds(List<Feed> feeds) {
        if (feedAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                if (audioController != null && audioController.isPlaying(feed)) {
                    // updated the current playing feed, hide the keyboard if it's shown
                    hideKeyboard();
                }
                feedAdapter.updateFeed(feed);
            }
        }
    }

    /**
     * Removes feeds one at a time; a null or empty list does nothing.
     */
    @Override
    public void removeFeeds(List<Feed> feeds) {
        if (feedAdapter == null) {
            return;
        }
        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                feedAdapter.removeFeed(feed);
            }
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts a request under
     * code 20190 and returns false, so the caller has to try again after the user answers. Without
     * an activity it returns false and makes no request.
     */
    @Override
    public boolean checkRecordAudioPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20190, null);
        return false;
    }

    /**
     * The controller is created on first use with this fragment as its listener, so
     * onPlayCompleted comes back here.
     */
    protected void playAudioFeed(DecoratedFeed feed) {
        if (audioController == null) {
            ensureAudioController();
        }
        if (audioController != null) {
            audioController.playAudio(feed);
        }
    }

    private void ensureAudioController() {
        if (audioController == null) {
            audioController = new FlowController(this);
        }
    }

    @Override
    public void notifyFeedChanged() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also dismisses the audio controller's UI when a controller exists.
     */
    public void hideKeyboard() {
        if (audioController != null) {
            audioController.dismiss();
        }
        KeyboardUtils.setKeyboardVisible(false, getActivity());
    }

    /**
     * Only audio and attachment actions are handled; all other actions are ignored.
     */
    @Override
    public void onFeedAction(FlowDataSource.FeedAction action, DecoratedFeed feed, View view, Object data) {
        switch (action) {
            case AUDIO:
                playAudioFeed(feed);
                break;
            case ATTACHMENT:
                onAttachmentClick(feed);
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds one attachment row in place without notifying the adapter. This happens only when
     * the row is on screen, its holder is a FlowItemViewHolder, and the holder's icon tag is this
     * exact feed object. The tag check keeps a recycled holder that now shows another feed from
     * being overwritten.
     */
    @Override
    public void refreshFeedView(DecoratedFeed feed) {
        AttachmentView attachmentView = null;
        if (recyclerView != null && feedAdapter != null) {
            int position = feedAdapter.indexOf(feed);
            RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
            if (mgr instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) mgr;
                int firstIdx = manager.findFirstVisibleItemPosition();
                int lastIdx = manager.findLastVisibleItemPosition();
                if (position >= firstIdx && position <= lastIdx) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null && holder instanceof FlowItemViewHolder) {
                        FlowItemViewHolder flowItemViewHolder = (FlowItemViewHolder) holder;
                        attachmentView = flowItemViewHolder.detailView;
                    }
                }
            }
        }

        if (attachmentView != null && attachmentView.icon != null && attachmentView.icon.getTag() == feed) {
            attachmentView.bind(feed);
        }
    }

    /**
     * Opens the edit box filled with the selected comment, with the cursor at its end. After 200
     * ms it focuses the field and toggles the keyboard.
     */
    protected void showEditMessage() {
        if (editingMessage == null) {
            return;
        }

        String editString = String.valueOf(CommentFormatter.format(editingMessage));
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.VISIBLE);
        }

        if (messageInput != null) {
            messageInput.setText(editString);
            messageInput.setSelection(editString.length());

            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (messageInput != null) {
                        messageInput.requestFocus();
                        KeyboardUtils.toggleKeyboard(messageInput.getContext(), messageInput);
                    }
                }
            }, 200);
        }
    }

    /**
     * The attachment helper reports when the file selector shows and hides, and the input helper
     * is kept in step with it.
     */
    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (inputHelper != null) {
            inputHelper.setFileSelectorVisible(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (inputHelper != null) {
            inputHelper.setFileSelectorVisible(false);
        }
    }

    /**
     * The path of a recorded audio message goes to presenter.loadFeed.
     */
    @Override
    public void onAudioFeedCreated(String audioMsgPath) {
        Log.i(TAG, "onCreateAudioFeed: path={}", audioMsgPath);
        if (presenter != null) {
            presenter.loadFeed(audioMsgPath);
        }
    }

    /**
     * Refreshes the bookmark and the input box and passes editability to the details view. An edit
     * in progress is dropped when editing turns off. The input box visibility comes from canEdit,
     * not from this argument.
     */
    @Override
    public void onEditableChanged(boolean editable) {
        updateBookmarkState();
        updateInputBoxVisibility();
        if (detailsView != null) {
            detailsView.setEditable(editable);
        }
        if (!editable) {
            clearInput();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 18 items, the ones contextMenuListener builds, are handled here. super still
        // runs and its result is returned.
        if (item.getGroupId() == 18) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Feed type 606 needs non-empty attachment info and opens its first item with entity as the
     * parent. Other types need non-empty file info and go through openFeedAttachments.
     */
    private void onAttachmentClick(DecoratedFeed feedView) {
        Log.i(TAG, "onAttachmentClick: feed={}", feedView);
        if (feedView == null) {
            return;
        }

        Feed feed = feedView.getFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed == null) {
            return;
        }

        if (feed.getFeedType() == 606) {
            if (!feed.getAttachmentInfo().isEmpty()) {
                List<BaseEntity> objects = feed.getItems();
                if (objects == null || objects.isEmpty()) {
                    return;
                }

                BaseEntity baseEntity = objects.get(0);
                if (baseEntity != null) {
                    ActivityLauncher.openAttachment(getContext(), binder, entity, baseEntity);
                }
            }
        } else {
            if (feed.getFileInfo().isEmpty()) {
                return;
            }
            openFeedAttachments(feed.getItems());
        }
    }

    /**
     * Opens only the first item, and only when a binder exists and the item is a BinderPage or
     * Document2. The flow is passed as the parent.
     */
    private void openFeedAttachments(final List<BaseEntity> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        BaseEntity baseEntity = items.get(0);
        if (binder != null && baseEntity != null && (baseEntity instanceof BinderPage ||
                baseEntity instanceof Document2)) {
            ActivityLauncher.openAttachment(getContext(), binder, flow, baseEntity);
        }
    }

    /**
     * Each update pushes the adapter to every input again through showMentionAdapter;
     * setMentionGroups does the same for bots.
     */
    @Override
    public void setMentionUsers(List<BoardUser> users) {
        MentionUtils.updateMentionMembers(mentionAdapter, users);
        showMentionAdapter();
    }

    @Override
    public void setMentionGroups(List<Bot> groups) {
        MentionUtils.updateMentionBots(mentionAdapter, groups);
        showMentionAdapter();
    }

    /**
     * Every text the presenter sends goes through this, so mentions are matched against the
     * participants known at send time.
     */
    public List<String> parseMentions(String text) {
        return MentionUtils.extractMentions(text, mentionAdapter.getParticipants());
    }

    /**
     * Skipped entirely when the presenter reports flow editing disabled. Otherwise one adapter
     * backs the input helper, the details view and the edit box, and each auto-mention trigger in
     * the edit box filters it by the typed text.
     */
    private void showMentionAdapter() {
        boolean mentionDisabled = presenter != null && presenter.isFlowEditDisabled();
        if (!mentionDisabled) {
            if (inputHelper != null) {
                inputHelper.setMentionAdapter(mentionAdapter);
            }

            if (detailsView != null) {
                detailsView.setMentionAdapter(mentionAdapter);
            }

            if (messageInput != null) {
                messageInput.setAdapter(mentionAdapter);
                messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onAutoMentioned(CharSequence text) {
                        if (mentionAdapter != null) {
                            mentionAdapter.filter(text.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Hook called at the end of each action bar configuration, after the right-side menu is set
     * up.
     */
    protected void onActionBarReady() {

    }

    /**
     * False until a presenter exists, then the presenter's board-management right. isEditable
     * returns the same value, and openEditFragment passes it on.
     */
    protected boolean canEdit() {
        if (presenter != null) {
            return presenter.canManageBoard();
        }
        return false;
    }

    protected boolean isEditable() {
        return canEdit();
    }

    public ParticipantListAdapter getMentionAdapter() {
        return mentionAdapter;
    }

    /**
     * Sends with editingMessage as the comment being replaced or answered, then clears it, so a
     * second call sends with null.
     */
    public void sendMessage(String message) {
        if (presenter != null) {
            presenter.sendComment(editingMessage, message, parseMentions(message));
        }
        editingMessage = null;
    }

    /**
     * Quick-input text from InputHelper. Whitespace-only text is dropped by the same rule as Save,
     * and a valid send raises pendingScroll.
     */
    @Override
    public void onTextSend(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            // It is empty message
            return;
        }

        pendingScroll = true;
        if (presenter != null) {
            presenter.sendText(text, parseMentions(text));
        }
    }

    @Override
    public void dismissAlert() {
        if (importDialogListener != null) {
            MXAlertDialog.dismiss(importDialogListener);
        }
    }

    @Override
    public void showImportingDialog() {
        // The listener is reused while one is live, so dismissAlert can close this dialog through
        // it.
        if (importDialogListener == null) {
            importDialogListener = new MXAlertDialog.AlertDialogListener() {
                @Override
                public void onAlertDismissed() {
                    importDialogListener = null;
                }
            };
        }
        MXAlertDialog.show(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), importDialogListener);
    }

    /**
     * Turning the switch on for a flow that is not yet a to-do sends the flow's name as a text
     * note, then focuses the details view's input with the cursor at the end and shows the
     * keyboard. Turning it off clears the feed when the flow is a to-do. The input box row follows
     * the switch; detailsView must exist.
     */
    public void setTodoChecked(boolean checked) {
        if (checked) {
            if (flow != null && !flow.isFlowTodo()) {
                if (flow != null && !TextUtils.isEmpty(flow.getName())) {
                    createTextNote(flow.getName());
                }
                detailsView.inputEdit.requestFocus();
                detailsView.inputEdit.setSelection(detailsView.inputEdit.getText().length());
                KeyboardUtils.showKeyboard(getActivity(), detailsView.inputEdit);
            }
        } else {
            dismissTodoEdit();
        }

        if (detailsView.inputBoxLayout != null) {
            detailsView.inputBoxLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs a flow whenever a presenter exists.
     */
    public void dismissTodoEdit() {
        if (presenter != null && flow.isFlowTodo()) {
            presenter.clearFeed();
        }
    }

    /**
     * Applies the quick-input setting again and keeps the to-do controls hidden.
     */
    @Override
    public void refreshTodoState() {
        if (inputHelper != null) {
            inputHelper.setShowQuickInput(shouldShowQuickInput());
        }

        hideTodoControls();
    }

    /**
     * Does nothing once the fragment is detached from its activity. Otherwise it shows an alert
     * whose dismissal closes the screen.
     */
    @Override
    public void onBinderDeleted() {
        if (getActivity() == null) {
            return;
        }

        MXAlertDialog.show(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
                onClose();
            }
        });
    }

    /**
     * Asks for confirmation first. Only the object id and id are stored in the dialog arguments,
     * and onClickPositive rebuilds a ReferenceFileList from them under the
     * delete_flow_attachment_dlg tag.
     */
    protected void deleteAttachment(ReferenceFileList referenceFileList) {
        if (referenceFileList != null) {
            AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
            String msg = BinderSdkManager.getLocalizedString(R.string.Are_you_sure_to_remove_this_attachment);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("objectId", referenceFileList.getObjectId());
            extras.putString("itemId", referenceFileList.getId());
            builder.setArguments(extras);
            showDialog(builder.build(), "delete_flow_attachment_dlg");
        }
    }

    /**
     * Subclasses can override the actual delete; this passes straight to the presenter.
     */
    protected void deleteAttachmentInternal(ReferenceFileList referenceFileList) {
        presenter.deleteAttachment(referenceFileList);
    }

    /**
     * Confirms deletion of a reply. The delete_chat_reply_dlg tag sends the positive click to
     * deleteChatReply, with a Feed rebuilt from the two stored ids.
     */
    protected void deleteAttachmentDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getLocalizedString(R.string.Delete_Reply);
        String msg = BinderSdkManager.getLocalizedString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setArguments(extras);
        showDialog(builder.build(), "delete_chat_reply_dlg");
    }

    /**
     * Dispatches confirmations by dialog tag. Both delete branches need a presenter, and
     * delete_base_obj_dlg calls the onDeleteBaseObject hook.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle extras = dialog.getArguments();
                String binderId = extras.getString("objectId");
                String itemId = extras.getString("itemId");
                ReferenceFileList referenceFileList = new ReferenceFileList();
                referenceFileList.setObjectId(binderId);
                referenceFileList.setId(itemId);
                deleteAttachmentInternal(referenceFileList);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle extras = dialog.getArguments();
                String binderId = extras.getString("objectId");
                String itemId = extras.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(binderId);
                feed.setId(itemId);
                deleteChatReply(feed);
            }
        } else if ("delete_base_obj_dlg".equals(tag)) {
            onDeleteBaseObject();
        }
    }

    /**
     * Sets editingMessage from the chosen row's comment before branching. Copy puts the plain text
     * on the clipboard and clears editingMessage. Edit keeps it, records the feed and opens the
     * edit box. Delete asks for confirmation when enable_show_delete_message is on and deletes at
     * once otherwise. Any other id clears it and goes to onContextMenuAction.
     */
    private void handleContextMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DecoratedFeed decorator = null;
        if (feedAdapter != null) {
            decorator = feedAdapter.getFeedAt(info.position);
        }
        if (decorator == null) {
            return;
        }
        editingMessage = FeedMessages.getComment(decorator.getFeed());
        switch (item.getItemId()) {
            case 1003: { // COPY
                if (editingMessage != null) {
                    String text = CommentFormatter.toPlainText(editingMessage);
                    ClipboardUtil.copyText(getActivity(), text);
                    editingMessage = null;
                }
                break;
            }
            case 1001: {
                if (editingMessage != null) {
                    editingFeed = decorator.getFeed();
                    editMode = 1;
                    showEditMessage();
                }
                break;
            }
            case 1002:
                if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    deleteAttachmentDialog(decorator.getFeed());
                } else {
                    deleteChatReply(decorator.getFeed());
                }
                break;
            case 1012: // delete attachment
                if (decorator == null) {
                    return;
                }
                final DecoratedFeed target = decorator;
                // File deletion may need a second factor. If the binder's chat controller has a
                // 2FA listener, the confirmation dialog opens only when the listener reports true,
                // and errors are only logged. Without a listener the dialog opens directly.
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
                if (controller != null && controller.get2FAActionListener() != null) {
                    controller.get2FAActionListener().onAction(recyclerView, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                deleteAttachment(target.getFeed().getFileInfo());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                    deleteAttachment(target.getFeed().getFileInfo());
                }
                break;
            default:
                editingMessage = null;
                onContextMenuAction(item, decorator);
                break;
        }
    }

    @Override
    public void onCustomButtonClicked(String tag, View anchor) {
        // The custom button, offered only when a value already exists, clears it by sending 0 as
        // the new due date or reminder.
        if ("FLOW_DUE_DATE_DLG".equals(tag)) {
            if (presenter != null) {
                presenter.setDueDate(0L);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (presenter != null) {
                presenter.setRemindMe(0L);
            }
        }
    }

    @Override
    public void updateBookmarkState() {
        // Besides syncing the icon with the flow, this keeps the more button and the to-do
        // controls hidden.
        setBookmarkActivated(flow != null && flow.isBookmarked());
        hideMoreButton();
        hideTodoControls();
    }

    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    protected void hideTodoControls() {
        if (todoLabel != null) {
            todoLabel.setVisibility(View.GONE);
        }

        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    protected void updateInputBoxVisibility() {
        if (inputBox != null) {
            // Follows canEdit, whatever editability the caller passed on.
            inputBox.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Two-step picker: a date dialog, then a time dialog, then presenter.setRemindMe with the
     * combined time. The calendar starts at the current reminder when there is one, otherwise at
     * now. Seconds and milliseconds are never reset, so they carry over from that start. Dates
     * before today cannot be picked.
     */
    @Override
    public void showRemindPicker() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        final Calendar calendar = Calendar.getInstance();

        long time = getRemindTime();
        if (time > 0) {
            calendar.setTimeInMillis(time);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dialogFragment.setArguments(args);
        }
        dialogFragment.setListener(this);
        dialogFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, final int year, final int month, final int day) {
                calendar.set(year, month, day);
                // The time dialog starts at the calendar's hour and minute and follows the
                // device's 24-hour setting.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                if (presenter != null) {
                                    presenter.setRemindMe(calendar.getTimeInMillis());
                                }
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getContext())
                );
                tpd.vibrate(false);
                // Hour step 1 and minute step 5 in the time picker.
                tpd.setTimeInterval(1, 5);

                Calendar now = Calendar.getInstance();
                // For today the earliest selectable time is the current time, for example 14:37:20
                // when the dialog opens at that moment. For a later day, any time from 00:00:00 is
                // allowed.
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                } else {
                    tpd.setMinTime(0, 0, 0);
                }

                tpd.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
                tpd.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
                tpd.show(getActivity().getFragmentManager(), "REMIND_TIME_PICKER_DLG");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        dialogFragment.setMinDate(now);
        dialogFragment.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        dialogFragment.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        dialogFragment.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    @Override
    public void onDueDateRequested() {
        showDueDatePicker();
    }

    /**
     * Date only: the chosen year, month and day replace those in the calendar, which keeps the
     * time of day of the existing due date, or of now when there is none. Example: for a due time
     * of 17:00, picking another day gives that day at 17:00.
     */
    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        final Calendar calendar = Calendar.getInstance();

        long dueDate = getDueDate();
        if (dueDate > 0) {
            calendar.setTimeInMillis(dueDate);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dialogFragment.setArguments(args);
        }
        dialogFragment.setListener(this);
        dialogFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, final int year, final int month, final int day) {
                calendar.set(year, month, day);
                if (presenter != null) {
                    presenter.setDueDate(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        dialogFragment.setMinDate(now);
        dialogFragment.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        dialogFragment.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        dialogFragment.show(getActivity().getFragmentManager(), "FLOW_DUE_DATE_DLG");
    }

    @Override
    public void onOpenUrl(String url) {
        // A malformed URL is only logged, and realUrl then stays null when passed on.
        if (!TextUtils.isEmpty(url)) {
            URL realUrl = null;
            try {
                realUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            NavigationUtils.openUrl(getActivity(), realUrl);
        }
    }

    @Override
    public void onGeoLocationCreated(CreateFileData.ItemData imageItem, String name) {
        Log.i(TAG, "createGeoLocation");
        if (presenter != null) {
            presenter.createLocationFile(imageItem, name);
        }
    }

    @Override
    public void onUploadError(int errorId, String reason) {
        // Only 2050, with the unsupported-file message, and 2040, with the malware message, show
        // an alert; other codes are silent.
        if (errorId == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        } else if (errorId == 2040) {
            MXAlertDialog.show(getContext(), getString(R.string.malware_detected), null);
        }
    }

    @Override
    public void createWebNote(String title, String url) {
        Log.i(TAG, "createWebNote");
        if (presenter != null) {
            presenter.createWebFile(title, url, 0, 0, null);
        }
    }

    @Override
    public void createUrlFile(String fileName, String url) {
        Log.i(TAG, "createUrlFile");
        if (presenter != null) {
            presenter.createUrlFile(fileName, url);
        }
    }

    @Override
    public void createTextNote(String note) {
        if (presenter != null) {
            presenter.sendText(note, parseMentions(note));
        }
    }

    @Override
    public void onCopyBinderFiles(String binderId, List<Document2> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (presenter != null) {
            presenter.copyFilesToBoard(binderId, files);
        }
    }

    @Override
    public void shareBinder(View anchor) {
        Intent intent = new Intent(IntentActions.ACTION_OPEN_CHAT);
        ChannelVo channelVo = new ChannelVo();
        channelVo.applyEntity(binder.getUserBoard());
        intent.putExtra("UserBinderVO", Parcels.wrap(channelVo));
        if (getLatestFeed() != null) {
            FolderVo folderVo = new FolderVo();
            folderVo.applyEntity(getLatestFeed());
            intent.putExtra("BinderFeedVO", Parcels.wrap(folderVo));
        }
        intent.putExtra("arg_open_todo_detail", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onReplyAttached() {
        openEditFragment(flow);
    }

    @Override
    public void createAudioFile(String fileName, long duration) {
        // Raises pendingScroll so the resulting feed scrolls into view. The localized Audio label
        // goes along with the file name and duration.
        pendingScroll = true;
        if (presenter != null) {
            presenter.sendCustomMessage(fileName, duration, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (presenter != null) {
            // The name suffix is the localized Whiteboard word, an underscore and the current
            // date-time, and the canvas takes the screen's size.
            String suffix = BinderSdkManager.getLocalizedString(R.string.Whiteboard) + "_" + DateFormatUtil.getCurrentDateTime(getActivity());
            NavigationUtils.ScreenSize screenSize = NavigationUtils.getScreenSize(getActivity().getApplication());
            presenter.createWhiteboardFile(screenSize.width, screenSize.height, suffix);
        }
    }

    @Override
    public void createVideoFile(CreateFileData.VideoData videoItem) {
        Log.i(TAG, "createVideoFile");
        if (presenter != null) {
            presenter.createVideo(videoItem);
        }
    }

    @Override
    public void createImageFiles(List<CreateFileData.ItemData> imageItems) {
        Log.i(TAG, "createImageFiles");
        if (presenter != null) {
            presenter.createImages(imageItems);
        }
    }

    @Override
    public void createRemoteDesktopFile(AgentDevice agentDevice, FileItem fileItem) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (presenter != null) {
            presenter.importDesktopFiles(agentDevice, fileItem);
        }
    }

    @Override
    public void uploadFile(Folder folder, List<String> fileList) {
        Log.i(TAG, "uploadFile");
        if (presenter != null) {
            presenter.uploadPaths(folder, fileList);
        }
    }

    @Override
    public void uploadUris(Folder folder, List<Uri> uris, boolean flag) {
        if (presenter != null) {
            presenter.uploadUris(folder, uris, flag);
        }
    }

    /**
     * Finished playback goes to updateFeedBinding with the played feed.
     */
    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        updateFeedBinding(feed);
    }

    // plays the adapter's copy of the feed if it is the same feed, otherwise hides the keyboard
    private void updateFeedBinding(DecoratedFeed decoratedFeed) {
        DecoratedFeed snapshotFeed = feedAdapter.findFeed(decoratedFeed);
        if (snapshotFeed != null && decoratedFeed != null) {
            Feed snapshot = snapshotFeed.getFeed();
            Feed feed = decoratedFeed.getFeed();
            // Feeds match by identifier, not by object, so the adapter's entry for the same feed
            // is played even when it is a different instance.
            if (TextUtils.equals(snapshot.getIdentifier(), feed.getIdentifier())) {
                playAudioFeed(snapshotFeed);
                return;
            }
        }
        if (!paused) {
            KeyboardUtils.setKeyboardVisible(false, getActivity());
        }
    }

    /**
     * Shows the attachment picker for the binder. When a 2FA listener is registered on the chat
     * controller for the binder's object id, the picker opens only on a true result; false or an
     * error leaves it closed.
     */
    private void check2FA(final View anchor) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (chatController == null || chatController.get2FAActionListener() == null) {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (attachmentPicker != null) {
                attachmentPicker.show(getChildFragmentManager(), binder.getObjectId());
            }
            return;
        }

        chatController.get2FAActionListener().onAction(anchor, new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                if (result) {
                    if (attachmentPicker != null) {
                        attachmentPicker.show(getChildFragmentManager(), binder.getObjectId());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Passes the flow as a parceled PageVo under the same key onCreate reads, plus the editable
     * flag, with this fragment as the target.
     */
    private void openEditFragment(TodoItem2 flow) {
        if (flow == null) {
            return;
        }

        Fragment fragment = new TodoDetailsFragment();
        fragment.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        PageVo flowVo = new PageVo();
        flowVo.applyEntity(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVo));
        args.putBoolean("editable", isEditable());
        NavigationUtils.showFragment(getActivity(), fragment, args, true, TodoDetailsFragment.REQUEST_CODE);
    }

    /**
     * Opens the attachment picker through check2FA unless flow editing is disabled.
     */
    @Override
    public void onTodoActionClick(View anchor) {
        if (!presenter.isFlowEditDisabled()) {
            check2FA(anchor);
        }
    }

    /**
     * Name changes carry parsed mentions; description changes do not.
     */
    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (presenter != null) {
            presenter.updateTodoName(name, parseMentions(name));
        }
    }

    @Override
    public void onUpdateTodoDescription(String description) {
        Log.i(TAG, "onUpdateTodoDes {}", description);
        if (presenter != null) {
            presenter.updateTodoDescription(description);
        }
    }

    @Override
    public void hideAttachmentPicker() {
        if (attachmentPicker != null) {
            attachmentPicker.hide();
        }
    }

    @Override
    public void onUnsupportedOperation() {
        Log.w(TAG, "The operation not supported!");
    }

    /**
     * The returned config stores the action bar for setupBackButton. The right-side menu is
     * inflated and bound only once; later configurations just show it again. Touching the back
     * button resets detailsView.ignoreTouch and returns false, so the touch still reaches the
     * button.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean showOverFlow) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                AbsFlowDetailsFragment.this.actionBar = actionBar;
                setupBackButton();
                actionBar.setTitle("");
                if (shouldShowActionMenu()) {
                    if (actionMenuView == null) {
                        actionMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_flow_action_menu, null);
                        initActionMenu(actionMenuView);
                        actionBar.setRightCustomizeLayout(actionMenuView);
                    } else {
                        actionBar.showRightButton();
                    }
                } else {
                    actionBar.hideRightButton();
                }

                onActionBarReady();

                View backButton = actionBar.findViewById(R.id.btn_left_text);
                backButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        detailsView.ignoreTouch = false;
                        return false;
                    }
                });
            }
        };
    }

    /**
     * Binds the bookmark icon, more button and to-do switch from the inflated menu. The to-do
     * label color follows the switch, the switch drives setTodoChecked, and touching the switch
     * resets detailsView.ignoreTouch. The closing updateBookmarkState hides the more button and
     * to-do controls again.
     */
    protected void initActionMenu(View view) {
        bookmarkIcon = (BrandingStateImageView) view.findViewById(R.id.iv_flow_book_mark);
        bookmarkIcon.setOnClickListener(this);
        moreButton = (ImageView) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        todoLabel = (TextView) view.findViewById(R.id.tv_todo);
        todoSwitch = (BrandingSwitch) view.findViewById(R.id.btn_switch);
        if (todoSwitch != null) {
            if (todoLabel != null) {
                todoLabel.setTextColor(BinderSdkManager.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable
                        : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setTodoChecked(isChecked);
                    if (todoLabel != null) {
                        todoLabel.setTextColor(BinderSdkManager.getColor(isChecked ? R.color.flow_todo_title_enable
                                : R.color.flow_todo_title_disable));
                    }
                }
            });
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detailsView.ignoreTouch = false;
                    return false;
                }
            });
        }
        updateBookmarkState();
    }

    /**
     * Hides the icon when the bookmark feature is off or the screen is half size; this method
     * never shows it again. The activated state is set either way, and onBookmarkClicked reads it
     * back.
     */
    protected void setBookmarkActivated(final boolean activated) {
        if (bookmarkIcon != null) {
            if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_bookmark) || isHalfScreen) {
                bookmarkIcon.setVisibility(View.GONE);
            }
            bookmarkIcon.setActivated(activated);
        }
    }

    /**
     * Flips the icon first and then sends its new state, so the icon supplies the value sent.
     */
    private void onBookmarkClicked() {
        Log.d(TAG, "onBookmarkClicked");
        setBookmarkActivated(!bookmarkIcon.isActivated());
        if (presenter != null) {
            presenter.setBookmark(bookmarkIcon.isActivated());
        }
    }

    @Override
    public void openBaseObjectPicker() {
        Fragment fragment = new ObjectPickerFragment();
        // Uses target request code 256, while the shown fragment is opened with
        // ObjectPickerFragment.REQUEST_CODE.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        PageVo flowVo = new PageVo();
        flowVo.applyEntity(flow);
        // The flow goes to the picker as a PageVo under arg_base_object.
        args.putParcelable("arg_base_object", Parcels.wrap(flowVo));
        NavigationUtils.showFragment(getActivity(), fragment, args, true, ObjectPickerFragment.REQUEST_CODE);
    }

    @Override
    public void openTodoDetail() {
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());
        NavigationUtils.startFragmentForResult(getActivity(), this, 100, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), TodoDetailFragment.class.getName(), args);
    }

    /**
     * Opens an attached document only when a flow exists and the document's first page has page
     * type 0. It uses a Board that carries just the flow's binder id.
     */
    @Override
    public void onFileAttached(Document2 document) {
        if (flow == null || document == null) {
            return;
        }

        if (document.getFirstPage() == null || document.getFirstPage().getPageType() != 0) {
            return;
        }

        Board updatedBoard = new Board();
        updatedBoard.setObjectId(flow.getBinderId());
        ActivityLauncher.openDocument(getActivity(), updatedBoard, document);
    }
}
