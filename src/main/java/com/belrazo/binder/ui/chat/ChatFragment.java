/*
 * Runs the chat screen of one binder as the ChatView of a ChatPresenter. The presenter pushes
 * feeds in through setListItems, setFeedList, showFeedsWithFlags, showFeeds and removeFeeds, which
 * update ChatFeedAdapter and the ListView, while taps, context-menu picks and the input bar turn
 * user actions into presenter calls. onCreate must run first to build the presenter from the
 * UserBinderVO argument; onViewCreated wires the views and attaches the presenter last; onDestroy
 * leaves the event bus and releases the adapter, flow controller and handler messages. Voice
 * recording is a small state machine shared by the record-button touch listener, a gesture
 * detector and timerHandler through the recording, holding, cancelPending, pendingScroll and
 * discarding flags. Confirmation dialogs carry objectId and itemId in their arguments and are
 * resolved by tag in onClickPositive, and a second handler keeps the typing indicator in
 * messageTimestamps under the fragment's monitor.
 */
package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.account.BinderApi.ItemInfo;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.binderdetail.BinderDetailFragment;
import com.belrazo.binder.core.deeplink.DeepLinkHelper;
import com.belrazo.binder.pageview.PageViewFragment;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.fileimport.AddFileFragment;
import com.belrazo.binder.fileselect.SelectFilesFragment;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.AnnotationPosition;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.files.sign.SignFileListFragment;
import com.belrazo.binder.ui.flow.AttachmentView;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.core.audio.AudioPlayer;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.ContactUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.FileActionHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FeedItemVO;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.binder.ui.widget.RecordTimer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import com.bumptech.glide.Glide;
import ezvcard.VCard;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

/**
 * A fragment class for binder feed. This fragment would show feeds of this binder and provide text and voice
 * chat function to user.
 * Chat screen that shows the feed list and the input bar in text, voice, attach and emoji modes,
 * and passes user actions to the ChatPresenter.
 * Chat screen fragment and the ChatView for its ChatPresenter. It also handles its own clicks,
 * focus changes, touches, flow events, emoji picks and emoji backspace.
 */
public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatAdapter.ChatFeedListener, View.OnTouchListener,
        FlowController.FlowListener, EmojiconGridFragment.OnEmojiconClickListener,
        EmojiconPagerFragment.OnBackspaceListener {

    /**
     * Static but not final, so one value is shared by every instance of this fragment and can be
     * reassigned while the app runs.
     * onTouch uses this value as a movement threshold in pixels.
     */
    private static int INITIAL_PAGE_SIZE = 20;

    /**
     * Hold-to-talk button of the non-default input layout; setHolding shows it in place of the
     * text field, and its touch listener in onViewCreated starts recording on press and stops or
     * discards it on release.
     */
    private Button sendButton;
    private View headerView;
    private View bottomDivider;
    private View footerView;
    private RecordTimer recordTimer;
    private View emptyView;
    private View overlayView;
    /**
     * Created lazily by ensureFlowController the first time openFlow(DecoratedFeed) needs it,
     * checked by onPause and removeFeeds before finishing a playing flow, and released and set to
     * null in onDestroy.
     */
    private FlowController flowController;
    private FlexibleRichTextView messageTextView;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView transactionText;
    private AlertDialogFragment alertDialog;
    /**
     * X and Y of the last ACTION_DOWN seen by onTouch; each later move is measured against this
     * point to decide whether the finger has started dragging.
     */
    private float downX;
    private float downY;
    /**
     * Set by onTouch once a drag passes the threshold and cleared on the next down or up;
     * contextMenuListener returns without adding items while it is true, so a drag over a row does
     * not pop up that row's menu.
     */
    private boolean isScrolling;
    private AlphaAnimation fadeAnimation;
    private ImageView scrollDownIcon;
    private TextView counterView;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout shareLayout;
    // unread indicator
    private LinearLayout mentionLayout;
    /**
     * The edit bar (cancel and save) that setAttachMode(true) shows while a message is being
     * edited and setAttachMode(false) hides again; onViewCreated starts it hidden.
     */
    private View attachPanel;
    private EmojiconPagerFragment emojiFragment;
    private CheckableImageButton emojiButton2;
    private TextView emptyTextView;
    private TextView titleView;
    private TextView dateView;
    private CheckableImageButton emojiButton;
    private ImageView attachIcon;
    private RelativeLayout chatLayout;
    private ImageView cameraIcon;
    private BrandingImageButton brandingButton;
    private ImageView closeTransactionButton;
    /**
     * Footer row inflated in onCreateView and added with addFooterView; because it follows every
     * adapter row, the last visible position equals the adapter count when it is on screen, and
     * isShowingDialog compares the last child with it.
     */
    private View anchorView;
    private DecoratedFeed editingItem;
    private View chatControlLayout;
    private BrandingImageButton attachBrandingButton;
    private ImageButton closeButton;
    private LinearLayout inputLayout;
    private TextView subtitleView;
    private EmojiconAutoMentionedTextView messageInput;
    // New message badge layout
    private LinearLayout newMessageBadgeLayout;
    private TextView amountView;

    /**
     * Row positions from the adapter are turned into child indexes by subtracting
     * getFirstVisiblePosition, as updateUploadProgress and refreshItem do, since only visible rows
     * exist as child views.
     */
    ListView messageList;
    private BrandingImageButton attachButton;
    private LinearLayout cameraButton;
    private LinearLayout composeBar;
    private TextView errorView;
    private RelativeLayout overlayLayout;

    /**
     * Built in onViewCreated and released and set to null in onDestroy; most ChatView callbacks
     * check it first and return early, so late presenter callbacks after destruction do nothing.
     */
    ChatFeedAdapter chatAdapter;
    private View loadingView;
    /**
     * True from startRecording(Feed) until stopRecording or discardRecording clears it; the touch
     * listeners, the timer tick and onPause read it to decide whether a recording is live.
     */
    private boolean recording;
    /**
     * Typing-indicator handler created in onViewCreated; it gets what 1 from showReminder (arg1 2,
     * a user is typing) and from setFeedList (arg1 1, users just posted), and what 2 as the
     * timeout that hides the indicator.
     */
    private Handler handler;
    private ProgressBar loadingProgress;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Mention candidates for the input field, refreshed by onMembersUpdated and showMembers; every
     * send and to-do creation passes its items to MentionUtils.extractMentions to resolve the @
     * names in the text.
     */
    private ParticipantListAdapter sessionInfo;
    private ImageView avatarView;
    /**
     * Set through setListener by the host; opening to-dos, binder info and binder detail after a
     * copy is skipped while it is null.
     */
    private ConversationDetailListener conversationHelper;

    /**
     * Input mode selects the send action. It starts at 2 and is reset to 2 after every send.
     * This starts in mode 2; the delete-key handler only reacts in mode 0.
     */
    // 0: to-do, 1: silent message, 2: chat message
    private int inputMode = 2;

    /**
     * Keys match by BoardUser's equals and hashCode. Each fragment instance starts with its own
     * empty map.
     * Keyed by BoardUser; emptied in onDestroy.
     * Maps each typing user to when they were last seen typing. Writers lock on ChatFragment.this,
     * and the typing handler both reads and clears it.
     */
    private Map<BoardUser, Long> messageTimestamps = new HashMap<BoardUser, Long>();

    /**
     * Time of the last refreshBinder call made from the text watcher, so typing refreshes at most
     * once per four seconds; sendMessage sets it back to 0 so the next keystroke refreshes at
     * once.
     */
    private long editTimestamp = 0;

    /**
     * The row whose file the download action targets; pickAttachment tries it before pendingFile
     * and activeTodo and clears it after a pick.
     */
    private DecoratedFeed selectedItem = null;
    /**
     * First document of an attachment list chosen for download; callers set it while clearing
     * selectedItem and activeTodo, and pickAttachment clears it after the pick.
     */
    private Document2 pendingFile = null;
    /**
     * First page of an attachment list chosen for download when the list holds no document; used
     * by pickAttachment only when selectedItem and pendingFile are null.
     */
    private BinderPage activeTodo = null;
    /**
     * The feed being edited; while non-null the save button takes the edit path, the text watcher
     * keeps the send and attach buttons hidden, and saveDraft skips saving; clearEditing resets
     * it.
     */
    private Feed currentFeed = null;
    /**
     * Plain text the edit started from, compared with the field on save so that saving unchanged
     * text just leaves edit mode without a request.
     */
    private String currentText = null;

    /**
     * Makes the text watcher call refreshMembers once after an @ appears instead of on every
     * keystroke; reset when the field becomes empty.
     */
    private boolean hasShownMention = false;

    /**
     * closeButton's x position captured at the first touch of the record button (0 means not
     * captured yet); collapseFloatingIcon slides the button back to it.
     */
    private float scrollStartX = 0;
    /**
     * contentLayout's x position captured at the first touch of the record button (0 means not
     * captured yet); collapseFloatingIcon uses it to slide the record bar back.
     */
    private float lastVelocity = 0;

    /**
     * Two entries, the size Android's View location methods expect (x, then y). One array is kept
     * and reused instead of being allocated per call.
     * Reused by every positioning call to avoid allocating a new array for each layout pass.
     */
    private int[] locationBuf = new int[2];
    /**
     * Unread feed count read from the binder in onCreate when no reload target was given;
     * updateUnreadIndicator falls back to it, and the unread badge click compares it with the
     * loaded row count.
     */
    private int pendingCount = 0;
    private int unreadCount = 0;
    private LinearLayout attachPanel2;
    private ImageButton imageButton;
    /**
     * Restored from the "chat_option" entry of saved state, 2 when there is none, and written back
     * in onSaveInstanceState.
     */
    private int chatOption = 2;
    private ImageView avatarView2;
    /**
     * The cancel-upload dialog kept after showCancelUploadDialog so showFeeds can dismiss it when
     * the feed it names arrives deleted.
     */
    private AlertDialogFragment commonDialog;
    private RelativeLayout contentLayout;
    /**
     * Side padding last applied by the layout listener; a layout pass that works out the same
     * value leaves the padding alone and skips the adapter refresh.
     */
    private int horizontalPadding = 0;
    /**
     * Feed the list should scroll to once it is loaded; set from the BinderFeedVO argument,
     * setPendingFeed or scrollToFeed, and cleared when scrollToFeed finds its row.
     */
    private Feed pendingFeed = null;

    /**
     * Same value as FEED_SEEN, so the messages setFeedList sends go down this branch of the typing
     * handler.
     */
    private static final int HANDLER_TYPING_UPDATE = 1;
    private static final int HANDLER_TYPING_TIMEOUT = 2;
    private LinearLayout bottomLayout;
    /**
     * Set by the new-message badge click; the next setListItems smooth-scrolls to the last row and
     * clears it.
     */
    private boolean hasRecorded = false;
    /**
     * The recording's feed wrapped by startRecording(Feed); uploadRecording sends audio only while
     * it is set, and discardRecording or setFeedList clear it.
     */
    private DecoratedFeed pendingItem;
    private TextView titleView2;
    private View inputTextLayout;
    private View pendingDocsView;
    /**
     * Set by the unread badge click before older feeds are loaded; showFeedsWithFlags consumes it
     * to jump to the offline marker instead of keeping the previous scroll position.
     */
    private boolean isFirstLoad = false;
    /**
     * Popup shown while the hold-to-talk button is pressed and dismissed on release; the timer
     * tick resets it when the time limit is hit in the non-default layout.
     */
    private RecordTimer inputBar;
    private static final String TAG = "chat_fragment";
    /**
     * Equals timerHandler's case 3, so removing messages with this value cancels the delayed flag
     * reset that setHolding schedules.
     */
    private static final int HANDLER_START_MEDIA_RECORD = 3;
    private View rootView;

    // Compose bar
    private View audioPanel;
    private View attachHintView;

    /**
     * cancelPending is true while a press-and-hold recording runs (lifting the finger stops it);
     * pendingScroll is true while a double-tap recording runs (lifting is ignored until a tap or
     * double tap stops it).
     */
    private boolean pendingScroll = false, cancelPending;
    /**
     * Set by a single tap on the record button; further single taps are ignored while it is true,
     * and timer cases 3 and 4, recording stops and a refused setHolding clear it.
     */
    private boolean discarding = false;
    /**
     * Whether the input bar is in record mode; setHolding keeps it in step with the visible
     * controls, and the gesture listeners read it before switching.
     */
    private boolean holding = false;
    /**
     * Infinite blink on the recording dot, started by startRecording(Feed) in the default layout
     * and cancelled by stopRecording and discardRecording.
     */
    private AlphaAnimation blinkAnimation;
    private AddFileFragment buttonsFragment;
    /**
     * Start time of the current run of timer ticks; 0 makes the next tick take the current time as
     * the start.
     */
    private long recordingTime = 0;
    /**
     * Running total shown on the new-message badge; each setUnreadBadge(true, n) adds n, and
     * hiding the badge resets it to 0.
     */
    private int retries = 0;

    private static final int FEED_SEEN = 1;
    private ImageView attachmentPreviewImage;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView coverImage;
    private RelativeLayout inputBarLayout;
    private ImageView dividerImage;
    private LinearLayout toolbarLayout;
    private BinderPage currentPage = null;

    /**
     * Picks which ActivityLauncher screen openPageViewer opens for a page or document.
     */
    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    @Override
    public void refreshTitle() {
        // Smooth-scrolls to the last adapter row; setListItems calls it after the new-message
        // badge was tapped.
        if (messageList != null && chatAdapter != null) {
            messageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public boolean isShowingDialog() {
        // Returns true when the list has no child views yet or its last laid-out child is the
        // footer, which means the bottom of the list is on screen; true as well before the list or
        // adapter exist.
        if (messageList != null && chatAdapter != null) {
            int count = messageList.getChildCount();
            if (count <= 0) {
                return true;
            }
            View lastView = messageList.getChildAt(count - 1);
            return lastView == anchorView;
        }
        return true;
    }

    @Override
    public void hideEmptyView() {
        // emptyView is the progress bar inside the footer, so this only hides that spinner.
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCopyFailed() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // A description editor left from before recreation lost its listener, since
        // showDescriptionEditor set it only on the instance it created; it is found by tag and
        // pointed at the new presenter.
        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (fragment instanceof EditTextDialogFragment) {
            EditTextDialogFragment editFrag = (EditTextDialogFragment) fragment;
            editFrag.setListener(this.presenter);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks of the views this fragment registered itself on, by view id.
        final int id = view.getId();
        if (id == R.id.tv_cancel) {
            clearEditing();
        } else if (id == R.id.tv_save) {
            String newText = messageInput.getText().toString();
            // Text made only of spaces and line breaks counts as empty: " \n " becomes "" after
            // both replacements, so Save does nothing.
            if (!TextUtils.isEmpty(newText) && !TextUtils.isEmpty(newText.replaceAll(" ", "").replaceAll("\n", ""))) {
                // Saving text identical to the text the edit started from just leaves edit mode,
                // without a request.
                if (messageInput != null && org.apache.commons.lang3.StringUtils.equals(newText, currentText)) {
                    clearEditing();
                    return;
                }
                // sendMessage reads currentFeed to pick the update call, so currentFeed and
                // currentText are cleared only after it returns.
                sendMessage(true);
                setAttachMode(false);
                currentFeed = null;
                currentText = null;
            }
        } else if (id == R.id.btn_close_notification) {
            hideRecordHint();
        } else if (id == R.id.pending_invites_holder) {
            openSecondaryFragment();
        } else if (id == R.id.btn_close_doc_notification) {
            hideSendHint();
        } else if (id == R.id.pending_documents_holder) {
            openFilesFragment();
        } else if (id == R.id.et_input) {
            // Tapping the field closes the emoji panel and the file-buttons panel so the keyboard
            // takes their place.
            if (attachPanel2 != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachPanel2.setVisibility(View.GONE);
            }
            if (attachButton.isSelected()) {
                attachButton.setSelected(false);
                inputLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideTipView();
        } else if (id == R.id.transaction_holder) {
            openBinderDetail();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Each show*Dialog stored objectId and itemId in the dialog arguments; the tag picks the
        // presenter call, which gets a Feed rebuilt from just those two IDs.
        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {   // delete pages
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String pageId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(pageId);
                this.presenter.onFeedHidden(post);
            }
            return;
        }
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String flowId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(flowId);
                this.presenter.deleteFlowAttachment(post);
            }
            return;
        }
        if ("delete_todo_attachment_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String toDoId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(toDoId);
                this.presenter.deleteTodoAttachment(post);
            }
            return;
        }
        if ("delete_todo_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String toDoId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(toDoId);
                this.presenter.deleteFeed(post, false);
            }
            return;
        }
        if ("delete_chat_message_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String messageId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(messageId);
                this.presenter.deleteFeed(post, false);
            }
            return;
        }
        if ("delete_chat_reply_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String replyId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(replyId);
                this.presenter.deleteChatReply(post);
            }
            return;
        }
        if ("delete_page_reply_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String replyId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(replyId);
                this.presenter.deletePageReply(post);
            }
            return;
        }
        if ("delete_todo_reply_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String replyId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(replyId);
                this.presenter.deleteTodoReply(post);
            }
            return;
        }
        if ("delete_pure_todo_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String todoId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(todoId);
                this.presenter.deletePureTodo(post);
            }
            return;
        }
        if ("cancel_uploading_dlg".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                String todoId = bundle.getString("itemId");
                String binderId = bundle.getString("objectId");
                Feed post = new Feed();
                post.setObjectId(binderId);
                post.setId(todoId);
                this.presenter.cancelUploading(post);
            }
            return;
        }
        if ("tag_delete_position_comment".equals(tag)) {
            // This tag carries the whole FolderVo parcel from showDeleteConversationDialog instead
            // of the two ID strings, and its entity goes to deletePageReply.
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                Parcelable parcelable = bundle.getParcelable("BinderFeedVO");
                FolderVo folderVo = Parcels.unwrap(parcelable);
                this.presenter.deletePageReply(folderVo.toEntity());
            }
            return;
        }
        if ("delete_sign_file_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            String todoId = bundle.getString("itemId");
            String binderId = bundle.getString("objectId");
            Feed post = new Feed();
            post.setObjectId(binderId);
            post.setId(todoId);
            if (this.presenter != null) {
                this.presenter.deleteSignatureFile(post);
            }
            return;
        }
        if ("dial_missed_call_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            final String todoId = bundle.getString("itemId");
            String binderId = bundle.getString("objectId");
            // The member is rebuilt from the stored IDs; the call is placed only after the
            // permission request with code 20190 reports it granted.
            final BoardUser member = new BoardUser();
            member.setObjectId(binderId);
            member.setId(todoId);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermissionByCode(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (presenter != null) {
                            presenter.callMember(member);
                        }
                    }
                });
            }
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // contextMenuListener adds every chat item with group 1; items of other groups go straight
        // to the base class.
        if (item.getGroupId() == 1) {
            onContextItemSelected2(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);

        // The UserBinderVO argument is required here; the presenter is built and initialized with
        // its entity before anything else uses it.
        ChannelVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));

        presenter = new ChatPresenter2(); // create the presenter
        presenter.initialize(vo.toEntity());

        // Registered here and unregistered first thing in onDestroy.
        EventBusHolder.getBus().register(this);

        if (savedInstanceState != null) {
            this.chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            this.chatOption = 2;
        }

        sessionInfo = new ParticipantListAdapter<>(this.getActivity(), new ArrayList<>());

        // The ChatController registered under this binder's id; when none is found chatConfig
        // stays null and the config helpers below fall back to their defaults.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Reload target order: an explicit feed argument, then a sequence type with an entity
        // sequence; with neither, the unread count is kept for the unread badge.
        if (getArguments().containsKey("BinderFeedVO")) {
            pendingFeed = ((FolderVo) Parcels.unwrap(getArguments().getParcelable("BinderFeedVO"))).toEntity();
            // pendingFeed is also kept so setListItems can scroll to this feed once the list is
            // filled.
            presenter.setReloadTarget(null, Long.valueOf(pendingFeed.getSequence()));
        } else if (getArguments().containsKey("sequence_type") && getArguments().containsKey("entity_sequence")) {
            String sequence_t = getArguments().getString("sequence_type");
            long entity_sequence = getArguments().getLong("entity_sequence");
            presenter.setReloadTarget(sequence_t, Long.valueOf(entity_sequence));
        } else {
            pendingCount = getUserBinder().getUnreadFeedCount();
        }

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // mRootView is the base-class field; the footer is inflated without a parent so it can be
        // added to the list later, and emptyView is the progress bar inside it.
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        anchorView = inflater.inflate(R.layout.mx_chat_load_more, (ViewGroup) null);
        emptyView = anchorView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Leaves the bus before tearing down, so no bus event reaches a half-released fragment.
        EventBusHolder.getBus().unregister(this);
        // the presenter leaves the bus too (a later binder's events found it with no adapter) and ends its subscriptions
        if (presenter != null) {
            presenter.cleanup();
        }
        if (this.chatAdapter != null) {
            // The adapter is unbound, cleaned up and released, then set to null so late view
            // callbacks return early.
            ViewInjector.unbind(this.chatAdapter);
            this.chatAdapter.cleanup();
            this.chatAdapter.release();
            this.chatAdapter = null;
        }
        this.pendingFeed = null;

        // Clears what showTaskDialog and showFeedDetail put on the shared DeepLinkHelper instance,
        // including this fragment's activity.
        DeepLinkHelper.getInstance().reset();

        if (this.flowController != null) {
            this.flowController.release();
            this.flowController = null;
        }
        // Locks the same monitor the typing handler takes when it writes messageTimestamps, so
        // clearing cannot overlap an update.
        synchronized (this) {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
            if (messageTimestamps != null) {
                messageTimestamps.clear();
            }
        }

        this.commonDialog = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Asks the presenter to clear the unread badge before the view is gone.
            this.presenter.clearUnreadBadge();
        }
        super.onDestroyView();
        if (timerHandler != null) {
            // Message 2 is the load-more posted by swipe-to-refresh; it is dropped so it does not
            // run after the view is destroyed.
            timerHandler.removeMessages(2);
        }
        // The draft is saved on view teardown and restored by onViewCreated only when there is no
        // saved state.
        saveDraft();
        // initVoiceButton adds the floating record icon to the activity's decor view, which
        // outlives this view; it is taken out here so the next view adds its own.
        if (avatarView != null && avatarView.getParent() instanceof ViewGroup) {
            ((ViewGroup) avatarView.getParent()).removeView(avatarView);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input && hasFocus) {
            // Posted so the list jumps to the last row after the focus change has been handled.
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        messageList.setSelection(chatAdapter.getCount() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running flow is dismissed and, if a recording is live, it is discarded and its timer
        // tick removed, so nothing keeps recording in the background.
        if (flowController != null && flowController.isActive()) {
            finishFlow();
        }
        if (recording) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the file-buttons panel in line with attachButton's selected state, which may have
        // been restored from "ToolbarState".
        toggleEmojiPanel();
        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.attachButton != null) {
            // Read back by initInputView through the bundle, so the file-buttons panel reopens
            // after recreation.
            outState.putBoolean("ToolbarState", this.attachButton.isSelected());
        }

        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View targetView, MotionEvent ev) {
        // Action 0 is down, 2 is move and 1 is up. With the 20 px threshold, a down at (100, 200)
        // then a move to (115, 222) gives dy 22, so the gesture counts as a drag.
        if (ev.getAction() == 0) {
            this.isScrolling = false;
            this.downX = ev.getX();
            this.downY = ev.getY();
        }
        if (ev.getAction() == 2 && !this.isScrolling && (Math.abs(ev.getX() - this.downX) > INITIAL_PAGE_SIZE || Math.abs(ev.getY() - this.downY) > INITIAL_PAGE_SIZE)) {
            this.isScrolling = true;
        }


        if (ev.getAction() == 1) {
            this.isScrolling = false;
        }

        // The event is still handed to the list's own handler, so scrolling and long presses work;
        // its result is returned.
        return targetView.onTouchEvent(ev);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatLayout = view.findViewById(R.id.layout_chat_fragment);
        shareLayout = view.findViewById(R.id.typing_indicator_layout);
        emptyTextView = view.findViewById(R.id.typing_indicator_text);


        // A configured background color also picks the typing text color: a luminance below 130 (a
        // dark background) gets white text, anything else black.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            int bgColor = chatConfig.getChatBackgroundColor();
            int brightness = ColorUtils.getLuminance(bgColor);

            Log.i("chat_fragment", "chat layout background color is {}, brightness is {}",
                    String.format("%08x", bgColor), brightness);

            if (brightness < 130) {
                emptyTextView.setTextColor(Color.WHITE);
            } else {
                emptyTextView.setTextColor(Color.BLACK);
            }
        }

        ViewStub inputViewStub = view.findViewById(R.id.chat_input_style_view);

        // The classic style swaps in its own input layout; the default and any other style use the
        // default layout.
        int resInputLayout = R.layout.layout_chat_input_default_style;
        ChatConfig.InputLayout layoutStyle = getInputLayout();
        if (layoutStyle == ChatConfig.InputLayout.STYLE_CLASSIC) {
            resInputLayout = R.layout.layout_chat_input_style_classic;
        }
        inputViewStub.setLayoutResource(resInputLayout);
        View inputView = inputViewStub.inflate();

        overlayLayout = inputView.findViewById(R.id.layout_voice_record_root);
        bottomLayout = inputView.findViewById(R.id.layout_send_text);
        chatControlLayout = (View) inputView.findViewById(R.id.layout_chat_control);
        // The chat controls stay hidden until setAllowRefresh or hideDialog shows them, and the
        // edit bar until setAttachMode(true).
        chatControlLayout.setVisibility(View.GONE);

        attachPanel = (View) inputView.findViewById(R.id.layout_edit_chat);
        attachPanel.setVisibility(View.GONE);

        View cancelBtnView = inputView.findViewById(R.id.tv_cancel);
        cancelBtnView.setOnClickListener(this);

        dateView = inputView.findViewById(R.id.tv_save);
        dateView.setOnClickListener(this);

        messageList = (ListView) view.findViewById(R.id.lv_chat_content_list);
        messageList.setOnTouchListener(this);
        // When a row is recycled its pending Glide load is cleared, so an image still loading for
        // the old row does not land in the reused one.
        messageList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatAdapter.ChatItemHolder holder = (ChatAdapter.ChatItemHolder) view.getTag();
                if (holder != null) {
                    if (holder.imageView != null) {
                        Glide.with(BinderSdkManager.getAppContext()).clear(holder.imageView);
                    }
                }

            }
        });

        //add empty footer to scroll
        messageList.addFooterView(anchorView);

        // Footer spinner starts hidden; showEmptyView shows it.
        emptyView.setVisibility(View.GONE);

        messageList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisiblePositionIndex = messageList.getFirstVisiblePosition();
                int lastVisiblePositionIndex = messageList.getLastVisiblePosition();

                // Starting a touch scroll hides the keyboard, closes the file and emoji panels
                // through performClick so their own listeners run, and shows the floating date.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // hide the keyboard when user starts scrolling
                    hideKeyboard();
                    if (attachButton != null && attachButton.isSelected()) {
                        attachButton.performClick();
                    }
                    titleView.setVisibility(View.VISIBLE);
                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Once the list settles with the offline marker on screen, the unread badge is
                    // no longer needed.
                    if (chatAdapter != null) {
                        int indexOfOfflineMarker = chatAdapter.indexOfOfflineMarker();
                        boolean isOfflineMarkerVisible = (messageList != null && indexOfOfflineMarker >= firstVisiblePositionIndex && indexOfOfflineMarker <= lastVisiblePositionIndex);
                        if (mentionLayout != null && isOfflineMarkerVisible) {
                            mentionLayout.setVisibility(View.GONE);
                        }
                    }
                    titleView.setVisibility(View.GONE);
                    // The footer sits at index getCount(), so seeing it means the bottom was
                    // reached: more feeds are requested with loadMoreFeeds(false) and the
                    // new-message badge is hidden.
                    if (lastVisiblePositionIndex == chatAdapter.getCount()) {
                        if (presenter != null) {
                            presenter.loadMoreFeeds(false);
                        }
                        setUnreadBadge(false, 0);
                    }
                }

                // The floating date follows the creation time of the first visible row.
                DecoratedFeed item = (DecoratedFeed) chatAdapter.getItem(firstVisiblePositionIndex);
                titleView.setText(DateFormatUtil.formatDate(item.getFeed().getCreatedTime()));

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        messageList.setDivider(null);

        // Only true on Android Q and later with dark mode on and force-dark allowed on the list;
        // the adapter gets this flag.
        boolean forceDarkAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && KeyboardUtils.isDarkModeEnabled(getContext())
                && messageList.isForceDarkAllowed();

        // The presenter must also implement ChatDelegate, which the adapter gets as its delegate.
        chatAdapter = new ChatFeedAdapter(BinderSdkManager.getAppContext(), ((ChatDelegate) presenter), forceDarkAllowed);
        chatAdapter.setChatFeedListener(this);
        messageList.setAdapter(chatAdapter);

       messageList.setOnCreateContextMenuListener(contextMenuListener);
        // software layer unless dark mode is active on Android Q and later
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !KeyboardUtils.isDarkModeEnabled(BinderSdkManager.getAppContext())) {
            messageList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        inputLayout = view.findViewById(R.id.layout_chat_buttons);
        attachPanel2 = view.findViewById(R.id.layout_emojicon);

        emojiButton = inputView.findViewById(R.id.iv_emoji);
        // The resource flag gives the default and chatConfig overrides it; the button is only ever
        // made visible here, never hidden.
        boolean isEmojiEnabled = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_emoji);

        if (chatConfig != null) {
            isEmojiEnabled = chatConfig.isEmojiEnabled();
        }
        if (isEmojiEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        }
        // The emoji button's click shows or hides the emoji panel according to its checked state.
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttachPanel();
            }
        });

        // The child fragments are set up before initInputView, which wires attachButton and syncs
        // it with the buttons panel.
        initButtonsFragment(savedInstanceState);
        initEmojiFragment(savedInstanceState);
        initInputView(inputView, savedInstanceState);
        recording = false;
        pendingItem = null;
        if (KeyboardUtils.isTablet(getActivity())) {
            loadingProgress = view.findViewById(R.id.pb_binder_loading);
        }
        // The checkbox is hidden but still switches the adapter between chat and no-click item
        // modes if it is clicked.
        CheckBox mCheckBox = view.findViewById(R.id.show_chat);
        mCheckBox.setVisibility(View.GONE);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    setAdapterModeChat();
                } else {
                    setAdapterModeNone();
                }

            }
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh posts message 2, which makes timerHandler call loadMoreFeeds(true).
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               timerHandler.sendEmptyMessage(2);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);

        brandingButton = inputView.findViewById(R.id.btn_send);
        brandingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendMessage(false);

            }
        });

        // With voice off there is no voice button: the send button is shown unless the classic
        // layout has an add-file button, and the right margin kept for the voice button is
        // removed.
        if (!isVoiceEnabled()) {
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);

        }

        // Always called with true; the flag is passed on as initVoiceButton's second argument.
        initVoiceButton(inputView, true);

        updateHintForMode();

        // The draft is restored only on a fresh start, then deleted from the store by
        // restoreDraft.
        if (savedInstanceState == null) {
            restoreDraft();
        }


        //Unread messages badge
        mentionLayout = view.findViewById(R.id.unread_badge_layout);
        ((GradientDrawable) mentionLayout.getBackground()).setColor(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? BrandingManager.getInstance().getBrandingColor2() : BinderSdkManager.getColor(R.color.def_primary_color));

        counterView = view.findViewById(R.id.unread_badge);
        mentionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatAdapter != null) {
                    int indexOfOfflineMarker = chatAdapter.indexOfOfflineMarker();
                    // When the offline marker is loaded, it is placed 50 px below the top of the
                    // list.
                    if (indexOfOfflineMarker != -1) {
                        final int offlineMarkerPosition = indexOfOfflineMarker;
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(offlineMarkerPosition, 50);

                            }
                        });
                    } else {
                        isFirstLoad = true;
                        // Rows still to load: with pendingCount 30 and 20 rows loaded, delta is 10
                        // and ten more feeds are requested; with 35 rows already loaded, delta is
                        // -5 and the list jumps to the top.
                        int delta = pendingCount - chatAdapter.getCount();
                        if (delta < 0) {
                            // jump to top
                            final int offlineMarkerPosition = 0;
                            messageList.post(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.setSelectionFromTop(offlineMarkerPosition, 50);
                                }
                            });

                        } else {
                            if (presenter != null) {
                                // isFirstLoad, set above, makes showFeedsWithFlags jump to the
                                // offline marker when these feeds arrive.
                                presenter.loadMoreFeeds(true, delta, false);
                            }
                        }
                    }
                }
                mentionLayout.setVisibility(View.GONE);
            }
        });


        //New Messages badge
        newMessageBadgeLayout = view.findViewById(R.id.new_message_badge_layout);
        ((GradientDrawable) newMessageBadgeLayout.getBackground()).setColor(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? BrandingManager.getInstance().getBrandingColor2() : BinderSdkManager.getColor(R.color.def_primary_color));

        errorView = view.findViewById(R.id.new_message_badge);
        newMessageBadgeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the reload target and selection so the list reloads at the latest feeds,
                // and hasRecorded makes the next setListItems scroll to the bottom.
                hasRecorded = true;
                if (presenter != null) {
                    presenter.setReloadTarget(null, null);
                    presenter.clearSelection();
                }
                setUnreadBadge(false, 0);
            }
        });

        // Base bottom padding of 48 px, replaced below when the watermark is shown.
        messageList.setPadding(0, 0, 0, 48);


        // show the watermark for the default SDK provider
        String clientName = BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName();
        // The watermark appears only for a provider named exactly "Belrazo SDK", and only when the
        // feature flag allows it.
        boolean isInhouseClient = "Belrazo SDK".equals(clientName);
        // The watermark shows only for the in-house provider name and when the feature flag does
        // not disable it; the list gets bottom padding of its height plus an item margin so the
        // last row stays above it.
        if (isInhouseClient && !FeatureFlags.getInstance().isWatermarkDisabled()) {
            BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int iconHeight = icon.getBitmap().getHeight();
            int listItemMargin = getResources().getDimensionPixelSize(R.dimen.list_item_margin);

            scrollDownIcon = view.findViewById(R.id.iv_water_mark_icon);
            scrollDownIcon.setVisibility(View.VISIBLE);
            messageList.setPadding(0, 0, 0, iconHeight+listItemMargin);

        }

        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Wide lists get 10% side padding: width 1600 px on a device where 600 dp is 1200
                // px gives 160 px on each side; at or below that width the padding is 0.
                int width = right - left;
                int px30dp = 0;
                if(width > NavigationUtils.dpToPx(getActivity(),600.0f)) {
                    // set horizontal padding to 10% of width
                   px30dp = width * 10/100;
                }

                if(horizontalPadding != px30dp) {
                    messageList.setPadding(px30dp, messageList.getPaddingTop(), px30dp,
                            messageList.getPaddingBottom());
                    // The adapter is told to redraw after the new padding, posted so it runs after
                    // this layout pass.
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            if(chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    horizontalPadding = px30dp;
                }
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_TYPING_UPDATE:
                        // obj carries the users; a timestamp in the message data (from
                        // showReminder) replaces the current time as their last typing time.
                        List<BoardUser> users = (ArrayList<BoardUser>) msg.obj;
                        long timestamp = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            timestamp = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }

                        // arg1 2 comes from showReminder and records typing; arg1 1 comes from
                        // setFeedList, where users who just posted only have their entry removed
                        // and nothing is added.
                        boolean isReceiving = (msg.arg1 == 2);
                        for (BoardUser user : users) {
                            // ignore the self message
                            if (user == null || user.isMyself()) {
                                continue;
                            }

                            synchronized (ChatFragment.this) {
                                if (isReceiving) {
                                    // The pending timeout is dropped here and re-armed below for
                                    // the new typing event.
                                    removeMessages(HANDLER_TYPING_TIMEOUT);
                                }

                                // drop one entry that is this user or older than 7 seconds
                                for (BoardUser aUser : messageTimestamps.keySet()) {
                                    if (user.equals(aUser)
                                            || (System.currentTimeMillis() - messageTimestamps.get(aUser) > 7000)) {
                                        messageTimestamps.remove(aUser);
                                        break;
                                    }
                                }

                                // put the latest message received time
                                if (isReceiving) {
                                    messageTimestamps.put(user, timestamp);
                                }
                            }
                        }

                        // Text is the first user's name when one user is typing, or the first two
                        // names joined by ", ". With three typers A, B and C, the text "A, B" goes
                        // into the and-others string.
                        String content = "";
                        int count = messageTimestamps.keySet().size();
                        Object[] userArray = messageTimestamps.keySet().toArray();
                        if (count == 1) {
                            BoardUser sender = (BoardUser) userArray[0];
                            String displayText = DisplayNames.getDisplayName(sender);
                            if (!TextUtils.isEmpty(displayText)) {
                                content += displayText;
                            }
                        } else if (count >= 2) {
                            for (int i = 0; i < 2; i++) {
                                BoardUser sender = (BoardUser) userArray[i];
                                if (i != 0) {
                                    content += ", ";
                                }
                                String displayText = DisplayNames.getDisplayName(sender);
                                if (!TextUtils.isEmpty(displayText)) {
                                    content += displayText;
                                }
                            }
                        }

                        // With nobody left, or no display name at all, the timeout message is sent
                        // at once so the indicator hides and the map empties.
                        if (count == 0 || TextUtils.isEmpty(content)) {
                            removeMessages(HANDLER_TYPING_TIMEOUT);
                            sendEmptyMessage(HANDLER_TYPING_TIMEOUT);
                            return;
                        } else {
                            if (count == 1) {
                                content = BinderSdkManager.getFormattedString(R.string.is_typing, content);
                            } else if (count == 2) {
                                content = BinderSdkManager.getFormattedString(R.string.are_typing, content);
                            } else {
                                content = BinderSdkManager.getFormattedString(R.string.and_others_are_typing, content);
                            }
                            if (emptyTextView != null) {
                                emptyTextView.setText(content);
                            }

                            if (shareLayout != null) {
                                shareLayout.setVisibility(View.VISIBLE);
                            }

                            if (isReceiving) {
                                // Re-armed for 7 seconds, the same window used to drop stale
                                // entries, so a user who stops typing disappears unless another
                                // event arrives.
                                sendEmptyMessageDelayed(HANDLER_TYPING_TIMEOUT, 7000);
                            }
                        }

                        break;
                    case HANDLER_TYPING_TIMEOUT:
                        if (shareLayout != null) {
                            shareLayout.setVisibility(View.GONE);
                        }

                        if (messageTimestamps != null) {
                            synchronized (ChatFragment.this) {
                                messageTimestamps.clear();
                            }
                        }

                        break;
                }

                super.handleMessage(msg);
            }
        };

        attachHintView = view.findViewById(R.id.pending_invites_holder);
        // The pending-invites, pending-documents and transaction banners open their detail screens
        // through onClick.
        attachHintView.setOnClickListener(this);

        pendingDocsView = view.findViewById(R.id.pending_documents_holder);
        pendingDocsView.setOnClickListener(this);

        overlayView = view.findViewById(R.id.transaction_holder);
        overlayView.setOnClickListener(this);

        footerView = view.findViewById(R.id.transaction_holder);
        footerView.setOnClickListener(this);

        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        // Tapping the invites text opens the same screen as tapping its banner.
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onViewLongClick(View v) {
                return false;
            }

            @Override
            public void onElementClick(BBCodeElement bbEle) {
            }

            @Override
            public void onTextClick(View v) {
                openSecondaryFragment();
            }

            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onImageClick(ImageView v) {
            }
        });

        messageTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        // Tapping the pending-documents text opens the sign-file list, like its banner.
        messageTextView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onViewLongClick(View v) {
                return false;
            }

            @Override
            public void onElementClick(BBCodeElement bbEle) {
            }

            @Override
            public void onTextClick(View v) {
                openFilesFragment();

            }

            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onImageClick(ImageView v) {
            }
        });

        // In dark mode on Android Q and later the pending-documents text is drawn in white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && KeyboardUtils.isDarkModeEnabled(getContext())) {
            messageTextView.setTextColor(Color.WHITE);
        }

        transactionText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        // Tapping the transaction text opens the binder detail screen, like its banner.
        transactionText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onViewLongClick(View v) {
                return false;
            }

            @Override
            public void onElementClick(BBCodeElement bbEle) {
            }

            @Override
            public void onTextClick(View v) {
                openBinderDetail();

            }

            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onImageClick(ImageView v) {
            }
        });

        cameraIcon = (ImageView) view.findViewById(R.id.btn_close_notification);
        // Each banner's close button is shown and wired only when its resource flag is on;
        // otherwise it is made invisible but still takes its space.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            cameraIcon.setVisibility(View.VISIBLE);
            cameraIcon.setOnClickListener(this);
        } else {
            cameraIcon.setVisibility(View.INVISIBLE);
        }


        attachIcon = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            attachIcon.setVisibility(View.VISIBLE);
            attachIcon.setOnClickListener(this);
        } else {
            attachIcon.setVisibility(View.INVISIBLE);
        }

        closeTransactionButton = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            closeTransactionButton.setVisibility(View.VISIBLE);
            closeTransactionButton.setOnClickListener(this);
        } else {
            closeTransactionButton.setVisibility(View.INVISIBLE);
        }

        titleView2 = inputView.findViewById(R.id.tv_voice_record_hold_info);
        subtitleView = inputView.findViewById(R.id.tv_record_timer);
        contentLayout = inputView.findViewById(R.id.layout_voice_record);
        avatarView2 = inputView.findViewById(R.id.iv_record_indicator);
        titleView = (TextView) view.findViewById(R.id.tv_date);
        titleView.setVisibility(View.GONE);
        inputTextLayout = inputView.findViewById(R.id.input_text_layout);

        // The popup timer is built for the hold-to-talk button even when the button itself is
        // missing from the inflated layout.
        sendButton = (Button) inputView.findViewById(R.id.btn_hold_talk);
        inputBar = RecordTimer.newInstance(getActivity());
        if (sendButton != null) {
            sendButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    // The permission check comes before any UI change, so a refused or pending
                    // permission leaves the button looking untouched.
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        if (!checkRecordPermission()) {
                            // do not flip the send button UI till runtime
                            // permission is granted for voice record.
                            return false;
                        }
                        inputBar.show();
                        // change UI
                        sendButton.setText(R.string.Slide_up_to_cancel);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        cancelPending = true;
                        // preStartRecording only prepares the file and asks the presenter; the
                        // recorder itself starts in startRecording(Feed).
                        preStartRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // change UI
                        inputBar.dismiss();
                        sendButton.setText(R.string.Hold_to_Talk);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        // stop recording
                        if (recording) {
                            cancelPending = false;
                            // A finger lifted above the button's top edge has a negative y.
                            if (event.getY() < 0) {
                                // released above the button: discard
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }

                    // Returning false leaves the button's own press handling in place.
                    return false;
                }

            });
        }

        if (presenter != null) {
            // The presenter gets the view only after every view, listener and handler above
            // exists, so its first callbacks find them ready.
            presenter.attachView(this);
        }
    }

    private void initAddFileButton(View root, boolean toolbarLayout) {
        // Starts disabled and is enabled by setAllowRefresh; its selected state is the saved
        // "ToolbarState", and it is hidden when files cannot be added.
        attachButton = root.findViewById(R.id.iv_addbutton);
        attachButton.setEnabled(false);
        attachButton.setSelected(toolbarLayout);
        attachButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);

        if(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_tips_view)
                && canAddFile()) {
            // The tip shows while the preference is true; showShareTips sets it to false when the
            // bubble is dismissed, so it appears once.
            Boolean firstShow = (Boolean) PreferenceUtils.get(BinderSdkManager.getAppContext(), "sharing_content_tips", true);
            if(firstShow) {
                // The tip is shown after a 100 ms delay, pointing at attachButton.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShareTips(attachButton);
                    }
                }, 100);
            }
        }

        // With an add-files action the host's listener handles the tap; otherwise the tap toggles
        // the file-buttons panel, after a 2FA check when one is registered.
        if(presenter.hasAddFilesAction()) {
            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != chatController && null != chatController.getAddFilesActionListener()) {
                        chatController.getAddFilesActionListener().onAction(view, null);
                    }
                }
            });
        } else {
            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 2FA is asked only when opening the panel (button not yet selected); closing
                    // never waits for it.
                    if (null != chatController && null != chatController.get2FAActionListener() && !attachButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(attachButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                                if (result) {
                                    toggleEmojiButton();
                                    toggleEmojiPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");

                        toggleEmojiButton();
                        toggleEmojiPanel();
                    }
                }
            });

            // Syncs the panel with the initial selected state at once.
            toggleEmojiPanel();
        }
    }

    @Override
    public void setOffset(int offset) {
        // The banner shows for any count above zero; the text embeds the branding color, for
        // example 0xFF3366CC becomes "#ff3366cc", and the count when there is more than one
        // invite.
        if(attachHintView != null) {
            attachHintView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        }
        if(pendingInvitesText != null && offset > 0) {
            String s;
            if(offset == 1) {
                s = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()));
            } else {
                s = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()), offset);
            }
            pendingInvitesText.setText(s);
        }
    }

    private void updateRecordButton(int action) {
        // 101 and 102 show the plain record icon with the branding tint, 103 puts it on a branded
        // circle for a press-and-hold recording, and 104 shows the untinted stop icon for a
        // double-tap recording.
        if(null == closeButton) {
            return;
        }
        switch (action) {
            case 101:
            case 102:
                {
                    closeButton.setBackgroundDrawable(null);
                    closeButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());

                    closeButton.setImageResource(R.drawable.chat_action_record);
                }
                break;
            case 103: {
                closeButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawableBackground = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawableBackground.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                closeButton.setBackgroundDrawable(drawableBackground);
                closeButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            }
            break;
            case 104: {
                closeButton.setImageResource(R.drawable.chat_record_stop);
                Drawable d = null;
                closeButton.setBackgroundDrawable(d);
                closeButton.setColorFilter(null);
            }
            break;
            default:
            break;
        }
    }

    private void shareEmailResource(Feed feed, int index) {
        // Only feeds carrying an email resource go on; the resource at the given index is handed
        // to deleteResource, which asks the presenter for a public view URL.
        if (null == feed) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }
        if (null == feed.getEmailResource()) {
            return;
        }
        deleteResource(feed, getFeedResource(feed, index));
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        if(chatAdapter == null) {
            return;
        }
        boolean isNotifyDataSetChanged = false;
        for(Feed feed: feeds) {
            // If the open cancel-upload dialog names a feed that is now deleted, the dialog is
            // dismissed.
            if(commonDialog != null && commonDialog.isAdded()) {
                Bundle args = commonDialog.getArguments();
                String id = args.getString("objectId");
                String itemId = args.getString("itemId");
                if(feed.isDeleted() && feed.getObjectId().equals(id) && feed.getId().equals(itemId)) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            // A live feed of type 10 only updates its progress bar in place; any other feed, or a
            // deleted one, redraws the whole list.
            if (feed.isDeleted() || feed.getType() != 10) {
                isNotifyDataSetChanged = true;
            } else {
                if(isNotifyDataSetChanged == false) {
                    isNotifyDataSetChanged = false;
                }
                updateUploadProgress(feed);
            }
        }
        if (isNotifyDataSetChanged) {
            // The adapter rebuilds its rows only when it has flagged a data change; it is notified
            // either way.
            if (chatAdapter.dataChanged) {
                chatAdapter.rebuild();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void initVoiceButton(View root, boolean toolbarLayout) {
        // The voice button is hidden when voice messages are off; a non-default layout only
        // toggles record mode on click and returns before the floating icon is created.
        closeButton = (ImageButton)root.findViewById(R.id.iv_voice);
        if(!isVoiceEnabled()) {
            closeButton.setVisibility(View.GONE);
        }
        if(!isDefaultLayout()) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setHolding(!holding);
                }
            });
            return;
        } else {
            TextView slideLeftToCancel = (TextView) root.findViewById(R.id.tv_slide_to_cancel);
            // The default layout starts with text input showing.
            setHolding(false);
            if (slideLeftToCancel != null) {
                slideLeftToCancel.setOnTouchListener(new View.OnTouchListener() {
                    float lastX = 0f;
                    float startX = 0f;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean canceled = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                lastX = event.getRawX();
                                if (startX == 0) {
                                    startX = event.getRawX();
                                }

                                break;
                            case MotionEvent.ACTION_MOVE: {
                                // Sliding only moves the bar during a double-tap recording.
                                if (recording && pendingScroll) {
                                    float dx = lastX - event.getRawX();
                                    slideContent(dx);
                                    lastX = event.getRawX();

                                    // Sliding a third of the screen width toward the cancel side discards the recording
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        // A third of the screen width: on a 1080 px screen the
                                        // finger must move more than 360 px, to the right in the
                                        // classic layout and to the left otherwise.
                                        canceled = event.getRawX() - startX > (NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    } else {
                                        canceled = event.getRawX() - startX < -(NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    }

                                    if (canceled) {
                                        discardRecording();
                                        if(startX != 0) {
                                            startX = 0;
                                            collapseFloatingIcon();
                                        }
                                    }
                                }
                            }
                            break;
                            case MotionEvent.ACTION_UP: {
                                if(startX != 0) {
                                    startX = 0;
                                    collapseFloatingIcon();
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
            if (null != closeButton) {
                // Long press starts a press-and-hold recording; single and double taps are handled
                // by the double-tap listener below.
                final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Ignored during a double-tap recording or while the permission is
                        // missing.
                        if(pendingScroll) return;
                        if(!checkRecordPermission()) return;

                        // Drops the three-second flag reset a prior tap may have scheduled, so it
                        // cannot end this recording.
                        timerHandler.removeMessages(HANDLER_START_MEDIA_RECORD);
                        cancelPending = true;
                        pendingScroll = false;
                        discarding = false;
                        if(!holding) {
                            setHolding(true);
                        }

                        updateRecordButton(103);
                        preStartRecording();
                        positionFloatingIcon();
                        avatarView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });

                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        if(discarding) {
                            return false;
                        }

                        discarding = true;
                        if (pendingScroll) {
                            if (recording) {
                                stopRecording();
                            }
                            cancelPending = false;
                            pendingScroll = false;
                            discarding = false;

                            setHolding(false);
                        } else {
                            setHolding(true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        if(!checkRecordPermission()) return false;

                        if (recording) {
                            stopRecording();
                            cancelPending = false;
                            pendingScroll = false;
                            discarding = false;
                            setHolding(false);
                            return true;
                        }

                        timerHandler.removeMessages(HANDLER_START_MEDIA_RECORD);
                        cancelPending = false;
                        pendingScroll = true;
                        discarding = false;

                        if(!holding) {
                            setHolding(true);
                        }

                        updateRecordButton(104);
                        preStartRecording();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return false;
                    }
                });

                closeButton.setOnTouchListener(new View.OnTouchListener() {

                    float startX = 0f;
                    float lastX = 0f;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean canceled = false;
                        // The button's and the bar's starting x positions are taken on the first
                        // touch so collapseFloatingIcon can return them.
                        if(scrollStartX == 0) {
                            scrollStartX = closeButton.getX();
                        }

                        if(lastVelocity == 0) {
                            lastVelocity = contentLayout.getX();
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // The presenter is told recording is starting only if none is
                                // live.
                                if(!recording) {
                                    lastX = event.getRawX();
                                    if (startX == 0) {
                                        startX = event.getRawX();
                                    }

                                    if(presenter != null) {
                                        presenter.setRecording(true);
                                    }
                                }
                            }
                            break;
                            case MotionEvent.ACTION_MOVE: {
                                // The bar follows the finger only during a press-and-hold
                                // recording.
                                if (recording && cancelPending) {
                                    float dx = lastX - event.getRawX();
                                    showLoadingProgress(dx);
                                    lastX = event.getRawX();

                                    // Sliding a third of the screen width toward the cancel side discards the recording
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        canceled = event.getRawX() - startX > (NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    } else {
                                        canceled = event.getRawX() - startX < -(NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    }

                                    if (canceled) {
                                        discardRecording();
                                        if(startX != 0) {
                                            startX = 0;
                                            collapseFloatingIcon();
                                        }
                                    }
                                }
                            }
                            break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                // Release of a press-and-hold recording posts message 4 after 300
                                // ms; case 4 returns when pendingScroll is set, so a double tap
                                // landing in that window keeps recording.
                                if(cancelPending) {
                                    timerHandler.sendEmptyMessageDelayed(4, 300);
                                    if (startX != 0) {
                                        startX = 0;
                                        collapseFloatingIcon();
                                    }
                                }
                                // The presenter's recording flag is cleared on release only if no
                                // recording is live.
                                if(!recording) {
                                    if(presenter != null) {
                                        presenter.setRecording(false);
                                    }
                                }
                                avatarView.setVisibility(View.GONE);
                            }
                            break;
                            default:
                                break;
                        }

                        // Every event also goes to the gesture detector; returning true keeps the
                        // rest of the gesture coming to this listener.
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            } else {
                Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }
        }

        // The floating record icon is an 88 dp square added to the activity's decor view so it can
        // be drawn over the record button anywhere; it starts hidden.
        avatarView = new ImageView(getContext());
        avatarView.setImageResource(R.drawable.chat_action_record);
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawableBackground = getResources().getDrawable(R.drawable.blue_circle_bg);
        drawableBackground.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        avatarView.setBackgroundDrawable(drawableBackground);

        avatarView.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());

        ViewGroup mWindowManager = (ViewGroup) getActivity().getWindow().getDecorView();
        mWindowManager.addView(avatarView, NavigationUtils.dpToPx(getActivity(), 88), NavigationUtils.dpToPx(getActivity(), 88));
        avatarView.setVisibility(View.GONE);
    }

    private void forwardTodo(Object model) {
        ConversationDetailListener helper = conversationHelper;
        if(helper != null) {
            helper.openTodoItem((TodoItem) model, true);
        }
    }

    private boolean isWithinTimeLimit(Feed feed, int hours) {
        // -1 means no limit; otherwise the milliseconds since the feed was created must not exceed
        // the given value.
        if (hours == -1) return true;
        long ms = System.currentTimeMillis() - feed.getCreatedTime();
        return ms <= hours;
    }

    private void showDeleteReplyDialog(Feed feed, String tag) {
        if (feed == null) return;
        // The dialog's tag, passed by the caller, picks the reply delete call in onClickPositive.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getLocalizedString(R.string.Delete_Reply);
        String message = BinderSdkManager.getLocalizedString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setArguments(args);
        super.showDialog(builder.build(), tag);
    }

    private void openFeedAttachment(Feed feed, PageType type) {
        if (feed == null) {
            return;
        }
        List<BaseEntity> items;
        TodoReference refObj = feed.getReference();
        // Nothing opens when the reference is missing or deleted or has no entries; the first page
        // that is not deleted, or the first document, is opened.
        if (refObj == null || refObj.isDeleted()
                || (items = refObj.getReferences()) == null
                || items.isEmpty()) {
            return;
        }
        for (BaseEntity item : items) {
            if (item instanceof BinderPage) {
                BinderPage page = (BinderPage) item;
                if (page != null && !page.isDeleted()) {
                    openPageViewer(feed, type, page);
                    break;
                }
            } else if (item instanceof Document2) {
                BaseEntity resource = item;
                openPageViewer(feed, type, (Document2) resource);
                break;
            }
        }
    }

    private void initInputView(final View root, final Bundle args) {
        messageInput = root.findViewById(R.id.et_input);
        // Mention suggestions are attached only when mentions are enabled. The auto-mention
        // callback below still filters sessionInfo by the text typed after the @.
        if(!presenter.isMentionDisabled()) {
            messageInput.setAdapter(sessionInfo);
        }
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence mention) {
                if (null != sessionInfo) {
                    sessionInfo.filter(mention.toString());
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasInput = !TextUtils.isEmpty(s);

                if(brandingButton != null) {
                    // Send is shown while typing a new message, and always when voice is off
                    // outside the classic layout, or in the classic layout with voice off and no
                    // add-file button.
                    boolean showBrandingButton = ((hasInput && currentFeed == null)
                                                    || (!isVoiceEnabled() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                                                    || (!isVoiceEnabled() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));

                    brandingButton.setVisibility(showBrandingButton?View.VISIBLE:View.GONE);

                    RelativeLayout.LayoutParams actionButtonsParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // With an empty field and voice on, 44 dp is kept free for the voice button:
                    // on the left in the classic layout, on the right otherwise.
                    if(!hasInput && currentFeed == null && isVoiceEnabled()) {
                        if(getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            actionButtonsParam.setMargins(NavigationUtils.dpToPx(getActivity(), 44), 0, 0, 0);
                        } else {
                            actionButtonsParam.setMargins(0, 0, NavigationUtils.dpToPx(getActivity(), 44), 0);
                        }
                    } else {
                        actionButtonsParam.setMargins(0, 0, 0, 0);
                    }
                    bottomLayout.setLayoutParams(actionButtonsParam);
                }

                if (!hasInput) {
                    hasShownMention = false;
                }
                if(closeButton != null && isVoiceEnabled()) {
                    closeButton.setVisibility(hasInput ? View.GONE : View.VISIBLE);
                }
                if(attachButton !=null && canAddFile()) {
                    attachButton.setVisibility((currentFeed != null || hasInput) ? View.GONE : View.VISIBLE);
                }

                long now = System.currentTimeMillis();
                // With editTimestamp at 10,000 ms, a keystroke at 12,000 does nothing and one at
                // 14,500 refreshes the binder and becomes the new mark.
                if (now - 4000L > editTimestamp) {
                    editTimestamp = now;
                    if (presenter != null) {
                        presenter.refreshBinder();
                    }
                }
                if (!hasShownMention) {
                    // The first @ asks the presenter for current members so the suggestions are
                    // fresh.
                    if (s.toString().contains("@") && null != presenter) {
                        hasShownMention = true;
                        presenter.refreshMembers();
                    }
                }
                if (dateView != null) {
                    // Save in the edit bar is enabled only when there is text.
                    dateView.setEnabled(hasInput);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });


        messageInput.setOnFocusChangeListener(this);
        messageInput.setOnClickListener(this);
        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Shows the keyboard and returns false, so the field's own long-click still runs.
                KeyboardUtils.showKeyboard(messageInput.getContext(), messageInput);
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDelKeyEvent() {
                // Backspace on an empty field in to-do mode returns to chat mode.
                if(inputMode == 0
                        && TextUtils.isEmpty(messageInput.getText().toString())) {
                    setModeChat();
                }
            }
        });

        // After recreation the saved panel state sets attachButton's selected state; otherwise it
        // starts unselected.
        if(args != null) {
            boolean toolbarLayout = args.getBoolean("ToolbarState");
            initAddFileButton(root, toolbarLayout);
        } else {
            initAddFileButton(root, false);
        }
    }

    private boolean isPresenterActive() {
        if (presenter != null) {
            // False when there is no presenter; otherwise what the presenter's isReady reports.
            return presenter.isReady();
        }
        return false;
    }

    private void discardRecording() {
        Log.d("chat_fragment", "discardRecording");
        // Passes true, unlike stopRecording which passes false and then uploads the file; every
        // recording flag is then reset.
        AudioRecorder.getInstance().stopRecording(true);
        if (flowController != null && !flowController.isActive()) {
            KeyboardUtils.setKeyboardVisible(false, getActivity());
        }
        recording = false;
        pendingItem = null;
        cancelPending = false;
        pendingScroll = false;
        discarding = false;
        setTimerRunning(false);
        setHintVisible(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    /* message text editing */
    private void clearEditing() {
        // Does nothing when no edit is in progress; otherwise leaves edit mode and empties the
        // field.
        if (currentFeed == null) {
            return;
        }

        setAttachMode(false);
        currentFeed = null;
        currentText = null;

        if (messageInput != null) {
            messageInput.setText("");
        }
    }

    private void collapseFloatingIcon() {
        // The deltas are the current positions minus the ones captured on first touch, so
        // slideComposeBars puts the button and the bar back where they started.
        slideComposeBars(closeButton.getX() - scrollStartX,
                contentLayout.getX() - lastVelocity);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(closeButton, "scaleX", 1.f, 1.f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(closeButton, "scaleY", 1.f, 1.f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500);
        set.start();
        positionFloatingIcon();
        avatarView.setVisibility(View.GONE);
    }

    private boolean checkRecordPermission() {
        // Asks for the permission with code 20190 and returns whether RECORD_AUDIO is already
        // granted, so a first touch before granting returns false and the user must press again.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20190, null);
        boolean ret = PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO);
        return ret;
    }

    private String getBinderId() {
        // Unwraps the UserBinderVO argument on every call; null when there are no arguments or no
        // VO.
        String ret = null;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return ret;
        }
        Parcelable parcelable = bundle.getParcelable("UserBinderVO");
        ChannelVo vo = Parcels.unwrap(parcelable);
        if (vo != null) {
            UserBoard ub = vo.toEntity();
            ret = ub.getBoardId();
        }
        return ret;
    }

    private UserBoard getUserBinder() {
        // Same lookup as getBinderId, returning the whole UserBoard.
        UserBoard ret = null;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return ret;
        }
        Parcelable parcelable = bundle.getParcelable("UserBinderVO");
        ChannelVo vo = Parcels.unwrap(parcelable);
        if (vo != null) {
            ret = vo.toEntity();
        }
        return ret;
    }

    private ChatConfig.InputLayout getInputLayout() {
        // Without a chatConfig the default style is used.
        ChatConfig.InputLayout ret = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            ret = chatConfig.getInputLayout();
        }
        return ret;
    }

    private boolean canAddFile() {
        // The config switch, true when there is no config, must agree with the presenter's own
        // check, and a missing presenter gives false.
        boolean ret = true;
        if (chatConfig != null) {
            ret = chatConfig.isAddFileEnabled();
        }

        return presenter != null && presenter.isAddFileEnabled() && ret;
    }

    private boolean isVoiceEnabled() {
        // Voice messages are on unless a chatConfig turns them off.
        boolean ret = true;
        if (chatConfig != null) {
            ret = chatConfig.isVoiceMessageEnabled();
        }
        return ret;
    }

    private void hideSendHint() {
        if (pendingDocsView != null) {
            pendingDocsView.setVisibility(View.GONE);
        }
    }

    private void hideRecordHint() {
        if (attachHintView != null) {
            attachHintView.setVisibility(View.GONE);
        }
    }

    private void hideTipView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void ensureFlowController() {
        // Called before each use so the controller is created once and reused.
        if (flowController == null) {
            flowController = new FlowController(this);
        }
    }

    private boolean isDefaultLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    private void toggleEmojiPanel() {
        // Shows the file-buttons panel when attachButton is selected, closing the emoji panel so
        // only one panel is open, and hides it otherwise with the buttons scrolled back to the
        // top.
        if (inputLayout == null || attachButton == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(messageInput.getContext(), messageInput);
        // pull up
        if (attachButton.isSelected()) {
            messageInput.requestFocus();
            inputLayout.setVisibility(View.VISIBLE);

            // hide the single panel if we have it
            if (attachPanel2 != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachPanel2.setVisibility(View.GONE);
            }
        } else {
            inputLayout.setVisibility(View.GONE);
            if (buttonsFragment != null) {
                buttonsFragment.scrollToTop();
            }
        }
    }

    private void toggleAttachPanel() {
        // Shows the emoji panel while the emoji button is checked, closing the file-buttons panel;
        // unchecking hides the panel and brings the keyboard back.
        if (attachPanel2 == null || emojiButton == null) {
            return;
        }
        // pull up
        if (emojiButton.isChecked()) {
            KeyboardUtils.hideKeyboard(messageInput.getContext(), messageInput);
            messageInput.requestFocus();
            attachPanel2.setVisibility(View.VISIBLE);

            // hide the sectioned panel if we have it
            if (inputLayout != null && attachButton != null && attachButton.isSelected()) {
                attachButton.setSelected(false);
                inputLayout.setVisibility(View.GONE);
            }
        } else {
            KeyboardUtils.showKeyboard(messageInput.getContext(), messageInput);
            attachPanel2.setVisibility(View.GONE);
        }
    }

    /**
     * set the feed item click mode
     */
    private void setAdapterModeChat() {
        // Sets the adapter's item click mode to chat and redraws.
        if (chatAdapter != null) {
            chatAdapter.setMode(ChatAdapter.Mode.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set the feed item click mode
     */
    private void setAdapterModeNone() {
        // Sets the adapter's item click mode to none and redraws.
        if (chatAdapter != null) {
            chatAdapter.setMode(ChatAdapter.Mode.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void preStartRecording() {
        Log.d("chat_fragment", "preStartRecording");
        // The output file is created first so the presenter gets its path; a null path is logged
        // but still passed on.
        AudioRecorder.getInstance().createOutputFile();
        String path = AudioRecorder.getInstance().getFilePath();
        if (path == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        setHintVisible(true);
        if (presenter != null) {
            presenter.startRecording(path);
        }
    }

    private void hideKeyboard() {
        messageInput.clearFocus();
        // hide the keyboard
        KeyboardUtils.hideKeyboard((Context) getActivity(), (View) messageInput);
    }

    /**
     * draft handler
     */
    private void restoreDraft() {
        // Drafts are stored per binder under "C_" plus the binder id, e.g. "C_b1"; the stored
        // draft is deleted once read so it loads only once.
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        String key = String.format("C_%s", binderId);
        String text = DraftStore.getString(key, null);
        if (messageInput != null && !TextUtils.isEmpty(text)) {
            messageInput.setText(text);
        }
        DraftStore.remove(key);
    }

    private void saveDraft() {
        // Saves only a non-empty new message; text being edited is not saved as a draft.
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        if (messageInput != null && !TextUtils.isEmpty(messageInput.getText()) && currentFeed == null) {
            String key = String.format("C_%s", binderId);
            DraftStore.putString(key, messageInput.getText().toString());
        }
    }

    private void positionFloatingIcon() {
        // Centers the floating icon on the record button: a button at (900, 1700) sized 100 x 100
        // has its center at (950, 1750), so a 176 px icon is moved to (862, 1662).
        closeButton.getLocationInWindow(locationBuf);
        int centerX = locationBuf[0] + closeButton.getWidth() / 2;
        int centerY = locationBuf[1] + closeButton.getHeight() / 2;

        float distX = centerX - (avatarView.getWidth() / 2.0f);
        float distY = centerY - (avatarView.getHeight() / 2.0f);

        avatarView.setTranslationX(distX);
        avatarView.setTranslationY(distY);
    }

    private void openFilesFragment() {
        // Opens the sign-file list in a stack activity with this fragment's arguments.
        NavigationUtils.startFragment(getContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SignFileListFragment.class,
                getArguments());
    }

    private void openSecondaryFragment() {
        // Opens ChatSecondaryFragment in a stack activity with this fragment's arguments.
        NavigationUtils.startFragment(getContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ChatSecondaryFragment.class,
                getArguments());
    }

    private void startBlinkAnimation() {
        // Fades the recording dot from opaque to clear in 500 ms and back, repeating until
        // cancelled.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        avatarView2.startAnimation(blinkAnimation);
    }

    private void openBinderDetail() {
        // Opens the binder detail with only this binder's id.
        Bundle bundle = new Bundle();
        String binderId = getBinderId();
        bundle.putString("binderId", binderId);
        NavigationUtils.startFragment(getContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                BinderDetailFragment.class,
                bundle);
    }

    private void stopRecording() {
        Log.d("chat_fragment", "stopRecording");
        // Passes false so the file is kept and then uploaded by uploadRecording; the list is then
        // scrolled to the bottom.
        AudioRecorder.getInstance().stopRecording(false);
        if (flowController != null && !flowController.isActive()) {
            KeyboardUtils.setKeyboardVisible(false, getActivity());
        }
        recording = false;

        uploadRecording();
        setHintVisible(false);

        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        // scroll to bottom to show the new record bubble.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    messageList.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    private void finishFlow() {
        // Dismisses the flow if one exists, then resets the keyboard state.
        if (flowController != null) {
            flowController.dismiss();
        }
        KeyboardUtils.setKeyboardVisible(false, getActivity());
    }

    private void updateHintForMode() {
        // Mode 0 shows the to-do hint and icon, mode 1 the silent-message hint and icon, mode 2
        // the plain hint with no icon.
        if (inputMode == 0) {
            // to-do item
            if (messageInput != null) {
                messageInput.setHint(R.string.Add_a_To_Do_item_);
                messageInput.setCompoundDrawablesWithIntrinsicBounds(
                        BinderSdkManager.getDrawableResource(R.drawable.chat_todo_indicator), null, null, null);
                messageInput.setCompoundDrawablePadding(NavigationUtils.dpToPx(getActivity(), 4.0f));
            }
        } else if (inputMode == 1) {
            // silent message
            if (messageInput != null) {
                messageInput.setHint(R.string.Send_a_silent_message_);
                messageInput.setCompoundDrawablesWithIntrinsicBounds(
                        BinderSdkManager.getDrawableResource(R.drawable.chat_silent_indicator), null, null, null);
            }
        } else if (inputMode == 2) {
            // chat message
            if (messageInput != null) {
                messageInput.setHint(R.string.Send_message);
                messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                messageInput.setCompoundDrawablePadding(0);
            }
        }
    }

    private void updateUnreadIndicator() {
        // Waits until the presenter reports it is up to date, so counts from a partial load are
        // not shown.
        if (presenter != null && !presenter.isUpToDate()) {
            return;
        }
        if (messageList != null && mentionLayout != null && chatAdapter != null) {
            // The badge hides when the first unread row is on screen; otherwise it shows the
            // adapter's unread count, or pendingCount when the adapter reports a negative one, and
            // hides at zero.
            int position = chatAdapter.getFirstUnreadPosition();
            if (messageList != null && position >= messageList.getFirstVisiblePosition()
                    && position <= messageList.getLastVisiblePosition()) {
                mentionLayout.setVisibility(View.GONE);
            } else {
                int count = chatAdapter.getUnreadCount();
                if (count < 0) {
                    count = pendingCount;
                }
                if (count > 0) {
                    mentionLayout.setVisibility(View.VISIBLE);
                    counterView.setText(getString(R.string._Unread_Messages, count));
                    counterView.setTag(count);
                } else {
                    mentionLayout.setVisibility(View.GONE);
                }
            }
            return;
        }
        Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
    }

    /**
     * Timer handler shared by the recording code: 0 is the recording tick, 2 is load-more from
     * pull-to-refresh, 3 clears flags after a lone tap, and 4 ends a press-and-hold recording
     * after release.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // recording timer tick
                    long now = System.currentTimeMillis();
                    // The first tick takes the current time as the start.
                    if (recordingTime == 0) {
                        recordingTime = now;
                    }
                    long time = (now - recordingTime);
                    // stop at about 60 seconds
                    if (time >= 59800) {
                        if (!isDefaultLayout()) {
                            inputBar.reset();
                        }
                        stopRecording();
                    } else if (recording) {
                        // update the timer in the default input layout
                        if (isDefaultLayout() && subtitleView != null) {
                            subtitleView.setText(org.apache.commons.lang3.time.DateFormatUtils.formatUTC(time, "m:ss"));
                        }
                        // The next tick is due in 200 ms; ticks stop once recording is false.
                        sendMessageDelayed(obtainMessage(0), 200);
                    }
                }
                break;
                case 2: {
                    // The presenter loads older feeds; showFeedsWithFlags then ends the refresh
                    // spinner.
                    presenter.loadMoreFeeds(true);
                }
                break;
                case 3: {
                    // Clears the flags set by a single tap and stops the timer when no recording
                    // followed within three seconds.
                    removeMessages(3);
                    cancelPending = pendingScroll = false;
                    discarding = false;
                    if (!cancelPending && !pendingScroll) {
                        setTimerRunning(false);
                    }
                }
                break;
                case 4: {
                    removeMessages(4);
                    // A double tap since the release turns this into a double-tap recording, so it
                    // keeps going; otherwise a live recording is stopped and uploaded.
                    if (pendingScroll) {
                        break;
                    }
                    if (recording) {
                        stopRecording();
                    }
                    cancelPending = pendingScroll = false;
                    discarding = false;
                    setTimerRunning(false);
                }
                break;
            }
        }
    };

    private void uploadRecording() {
        // Nothing is sent without a recorded file or without pendingItem; the duration is read
        // from the file's metadata.
        final String path = AudioRecorder.getInstance().getFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (pendingItem != null && getActivity() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            long duration = 0;
            try {
                fis = new FileInputStream(path);
                retriever.setDataSource(fis.getFD());
                String meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) meta)) {
                    duration = Long.parseLong(meta);
                }
            } catch (Throwable t) {
                Log.e("chat_fragment", "uploadRecording()", t);
                // A file that cannot be read is neither uploaded nor discarded.
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // release() declares IOException since API 29
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // whole seconds only: recordings shorter than one second are discarded
            if ((duration / 1000) > 0.8) {
                if (presenter != null) {
                    presenter.sendVoiceMessage(pendingItem.getFeed(), path, duration, getActivity().getString(R.string.Audio));
                }
                updateFeedItem(pendingItem, FeedItemVO.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    public void handleOpenInBinder() {
        // Runs after a permission request with code 20150; the binder extra is removed after use
        // so later list loads do not repeat it.
        if (isDetached()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                UserBoard binder = null;
                Bundle bundle = getArguments();
                if (bundle.containsKey("extra_open_in_binder")) {
                    ChannelVo vo = Parcels.unwrap(bundle.getParcelable("extra_open_in_binder"));
                    binder = vo.toEntity();
                    bundle.remove("extra_open_in_binder");
                }
                if (presenter != null && binder != null) {
                    presenter.onMessageEdited(binder);
                }
            }
        });
    }

    public boolean consumeBackPress() {
        // Back first closes the file-buttons panel, then the emoji panel, through their buttons'
        // click handlers; returns false when neither was open.
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            if (attachButton != null && attachButton.isSelected()) {
                attachButton.performClick();
                return true;
            }
        }

        if (attachPanel2 != null && attachPanel2.getVisibility() == View.VISIBLE) {
            if (emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
                return true;
            }
        }

        return false;
    }

    public void pickAttachment() {
        // After the permission with code 20160 is granted, the first non-null of selectedItem,
        // pendingFile and activeTodo is offered for a target, and only that one is cleared after
        // the pick.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (selectedItem != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) presenter, selectedItem.getFeed(), new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String principalWidId, BinderFile binderFile) {
                            if (presenter != null) {
                                presenter.shareFileLink(principalWidId, binderFile);
                            }
                            selectedItem = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (presenter != null) {
                                presenter.sharePagesLink(feedId, selectedPages, addToTransaction);
                            }
                            selectedItem = null;
                        }
                    });
                } else if (pendingFile != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) presenter, pendingFile, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String principalWidId, BinderFile binderFile) {
                            if (presenter != null) {
                                presenter.shareFileLink(principalWidId, binderFile);
                            }
                            pendingFile = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (presenter != null) {
                                presenter.sharePagesLink(feedId, selectedPages, addToTransaction);
                            }
                            pendingFile = null;
                        }
                    });
                } else if (activeTodo != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) presenter, activeTodo, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String feedId, BinderFile binderFile) {
                            if (presenter != null) {
                                presenter.shareFileLink(feedId, binderFile);
                            }
                            activeTodo = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (presenter != null) {
                                presenter.sharePagesLink(feedId, selectedPages, addToTransaction);
                            }
                            activeTodo = null;
                        }
                    });
                }
            }
        };

        mPermissionHelper.requestPermissionByCode(activity, 20160, callback);
    }

    public void setModeChat() {
        // Returns to plain chat messages and updates the hint.
        inputMode = 2;
        updateHintForMode();
    }

    public void setModeTodo() {
        // Makes the next send create a to-do and updates the hint.
        inputMode = 0;
        updateHintForMode();
    }

    public void toggleEmojiButton() {
        // Flips attachButton's selected state; toggleEmojiPanel then shows or hides the buttons
        // panel to match.
        if (attachButton != null) {
            boolean selected = !attachButton.isSelected();
            attachButton.setSelected(selected);
        }
    }

    @Override
    public void setListItems(List<Feed> items) {
        // Ends the refresh spinner, replaces the rows (using the binder's accessed time), and
        // updates the unread badge after a second.
        refreshLayout.setRefreshing(false);

        if (chatAdapter != null) {
            UserBoard binder = getUserBinder();
            if (binder != null) {
                chatAdapter.setFeeds(items, binder.getAccessedTime());
            }
            chatAdapter.notifyDataSetChanged();
        }
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        // A pending feed takes priority; otherwise the badge tap flag scrolls to the bottom once.
        if (pendingFeed != null) {
            scrollToFeed(pendingFeed, false);
        } else if (hasRecorded) {
            refreshTitle();
            hasRecorded = false;
        }
        // Any open-in-binder request passed in the arguments runs after the list is filled.
        handleOpenInBinder();
    }

    private void showShareTips(View anchorView) {
        try {
            // The bubble points at the anchor 15 dp left and 30 dp above; failures are logged and
            // ignored, and dismissing it records the tip as shown.
            View bubble = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubbleView = (FteBubble) bubble.findViewById(R.id.bubble_layout);
            final com.cpiz.android.bubbleview.BubblePopupWindow window = new com.cpiz.android.bubbleview.BubblePopupWindow(bubble, bubbleView);
            window.setCancelOnTouch(true);
            window.setCancelOnTouchOutside(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PreferenceUtils.put(BinderSdkManager.getAppContext(), "sharing_content_tips", false);
                }
            });
            final com.cpiz.android.bubbleview.RelativePos pos = new com.cpiz.android.bubbleview.RelativePos(2, 1);
            int x = - NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 15);
            int y = - NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 30);
            window.showArrowTo(anchorView, pos, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToPosition(int position) {
        // A negative position does nothing; otherwise the scroll waits for the next layout, which
        // the adapter refresh triggers.
        if (position < 0) {
            return;
        }
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, position));
        chatAdapter.notifyDataSetChanged();
    }

    private void setHolding(boolean isClicked) {
        // Without a voice button nothing changes.
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (closeButton == null) {
            return;
        }
        // Leaving record mode shows the text bar again; in the default layout it also cancels the
        // pending flag reset and restores the plain record icon.
        if (!isClicked) {
            holding = false;
            if (isDefaultLayout()) {
                bottomLayout.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(3);
                updateRecordButton(101);
            } else {
                inputTextLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                closeButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // Record mode is refused while a meet's audio is connected; the discarding flag is
            // cleared so taps work again.
            if (MeetManager.isMeetInProgress() && MeetManager.getInstance().isAudioConnected()) {
                MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                discarding = false;
                return;
            }
            holding = true;
            if (isDefaultLayout()) {
                bottomLayout.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                // A lone tap arms a flag reset in three seconds if no recording starts.
                if (discarding) {
                    timerHandler.sendEmptyMessageDelayed(3, 3000L);
                }
            } else {
                inputTextLayout.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                closeButton.setImageResource(R.drawable.keyboard_emoji);
            }
            // Opening record mode closes the emoji panel.
            if (attachPanel2 != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
            }
        }
    }

    private void sendMessage(boolean isFeedEditing) {
        if (messageInput == null) {
            return;
        }
        String text = messageInput.getText().toString();

        // Don't send the text if it only holds spaces and line breaks.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }

        // Pass the text through the chat message filter
        if (chatController != null && chatController.getChatMessageFilter() != null) {
            // The filter from the chat controller may change the text before anything is sent.
            text = chatController.getChatMessageFilter().filter(text);
        }

        if (presenter != null) {
            // Pass the text to the presenter.
            if (isFeedEditing) {
                // Editing picks the update call by feed type: 630, 632, 635, 636 and 637 go to
                // onFeedReplied, 260 to updatePageComment, 605 to updateTodoComment, any other to
                // updateComment.
                switch (currentFeed.getFeedType()) {
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        presenter.onFeedReplied(currentFeed, text,
                                MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        break;
                    case 260:
                        presenter.updatePageComment(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        break;
                    case 605:
                        presenter.updateTodoComment(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        break;
                    default:
                        presenter.updateComment(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getItems()));
                }
            } else {
                // Mode 0 creates a to-do; modes 1 and 2 both send a text message.
                switch (inputMode) {
                    case 0:
                        presenter.createTodo(text, MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        break;
                    case 1:
                    case 2:
                        presenter.sendTextMessage(text, null, 0L, null,
                                MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        break;
                }
                // Tells the presenter to stop auto-sync after a new send.
                setTypingState(false);
            }
        }

        if (messageInput != null) {
            messageInput.setText("");
        }

        // Every send resets to chat mode and lets the next keystroke refresh the binder at once.
        inputMode = 2;
        updateHintForMode();
        editTimestamp = 0;

        messageList.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    messageList.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    private void setAttachMode(boolean showPanel) {
        // Showing the edit bar hides send, attach, the voice bar and the voice button; hiding it
        // restores them and keeps 44 dp free for the voice button on the side that layout uses.
        if (showPanel) {
            setHolding(false);
            attachPanel.setVisibility(View.VISIBLE);
            brandingButton.setVisibility(View.INVISIBLE);
            attachButton.setVisibility(View.GONE);
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.INVISIBLE);
            }
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            attachPanel.setVisibility(View.GONE);
            attachButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, NavigationUtils.dpToPx(getActivity(), 44), 0);
            } else {
                params.setMargins(NavigationUtils.dpToPx(getActivity(), 44), 0, 0, 0);
            }
            bottomLayout.setLayoutParams(params);
        }
    }

    private void setTypingState(boolean state) {
        // Passes the flag to the presenter's auto-sync.
        if (presenter != null) {
            presenter.setAutoSync(state);
        }
    }

    /**
     * Starts or stops the recording timer: message 0 ticks every 200 ms while recording; stopping
     * drops the queued tick and clears the shown time.
     */
    private void setTimerRunning(boolean running) {
        timerHandler.removeMessages(0);
        recordingTime = 0;
        if (running) {
            timerHandler.sendEmptyMessage(0);
        } else if (subtitleView != null) {
            subtitleView.setText("");
        }
    }

    /**
     * Plays the voice message of a row. A file not on the device yet is downloaded first; the row is
     * refreshed when playback ends.
     */
    private void playAudio(final DecoratedFeed item) {
        final CommentEntry comment = item == null ? null : FeedMessages.getComment(item.getFeed());
        if (comment == null || !comment.hasMedia()) {
            return;
        }
        // The player is shared, so the listener set here replaces any earlier one, and only this
        // row is refreshed when play ends.
        final AudioPlayer player = AudioPlayer.getInstance(getContext());
        player.setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onPlayStopped() {
            }

            @Override
            public void onPlayCompleted() {
                ChatFragment.this.onPlayCompleted(item);
            }

            @Override
            public void onProgress(float duration, float current) {
            }
        });
        String path = comment.getMediaPath();
        // A local file that exists plays at once; otherwise the media is fetched and played when
        // its path arrives, if the fragment is still added.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            player.play(path);
            return;
        }
        comment.uploadMedia(new BaseEntity.PropertyListener() {
            @Override
            public void onStringChanged(String key, String value) {
                if (!TextUtils.isEmpty(value) && isAdded()) {
                    player.play(value);
                }
            }

            @Override
            public void onIntChanged(String key, int value, String info) {
            }

            @Override
            public void onLongChanged(String key, long oldValue, long newValue) {
            }
        });
    }

    private void setHintVisible(boolean visible) {
        // While recording the hold hint is hidden and the timer bar shown; otherwise the reverse.
        if (titleView2 != null) {
            titleView2.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void openRecordingPage(Feed feed) {
        if (feed == null) {
            return;
        }
        // Opens the feed's page in the recording viewer.
        openFileAttachment(feed, PageType.RECORDING_PAGE);
    }

    private void openAttachment(Feed feed) {
        // Only feeds of type 200 with a typed page play; a local vector file is used when present,
        // otherwise the remote URL.
        if (feed == null || !hasPlayableFile(feed)) {
            return;
        }
        if (feed.getFeedType() != 200) {
            return;
        }
        BinderPage page = findActiveTodo(feed);
        if (page == null) {
            return;
        }
        String path = page.getVectorPath();
        Uri uri = null;
        if (TextUtils.isEmpty(path)) {
            path = page.getVectorUrl();
            uri = Uri.parse(path);
        } else {
            File file = new File(path);
            if (file.exists()) {
                uri = FileUtils.getUriForFile(BinderSdkManager.getAppContext(), file);
            }
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        finishFlow();
        // Page type 40 plays as a recording, 30 and 70 as video; other types do nothing.
        switch (page.getPageType()) {
            case 40:
                NavigationUtils.playRecording(BinderSdkManager.getAppContext(), uri);
                break;
            case 30:
            case 70:
                NavigationUtils.playVideo(BinderSdkManager.getAppContext(), uri);
                break;
        }
    }

    private void mentionUser(Feed feed) {
        // Inserts "@" plus the feed text, padded with a leading space when the cursor is past the
        // start, e.g. " @Ann " at position 5, then moves the cursor to the end.
        if (messageInput != null && feed != null) {
            String t = FeedMessages.getFeedText(feed);
            if (TextUtils.isEmpty(t)) {
                return;
            }
            clearEditing();
            messageInput.getText().toString();
            String s = String.format("@%s", FeedMessages.getFeedText(feed).trim());
            int start = messageInput.getSelectionStart();
            Editable editable = messageInput.getText();
            String text = start > 0 ?
                    String.format(" %s ", s) : String.format("%s ", s);
            editable.insert(start, text);
            if (!TextUtils.isEmpty(editable)) {
                Selection.setSelection(editable, editable.length());
            }
            // Focus and keyboard come 200 ms later.
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    KeyboardUtils.showKeyboard(messageInput.getContext(), messageInput);
                }
            }, 200);
        }
    }

    private void showCancelUploadDialog(final Feed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.DialogBuilder db = new AlertDialogFragment.DialogBuilder(getActivity());
        String message = BinderSdkManager.getLocalizedString(R.string.Msg_confirm_cancel_upload);
        db.setMessage(message);
        db.setPositiveButton(R.string.Confirm, this);
        db.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        db.setArguments(args);
        // The dialog is kept in commonDialog so showFeeds can dismiss it if the upload's feed is
        // deleted first.
        commonDialog = db.build();
        super.showDialog(commonDialog, "cancel_uploading_dlg");
    }

    private void showDeleteDialog(final Feed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.DialogBuilder db = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getLocalizedString(R.string.Delete_Item_);
        String message = BinderSdkManager.getLocalizedString(R.string.confirm_delete_position_comment);
        db.setTitle(title);
        db.setMessage(message);
        db.setPositiveButton(R.string.Delete, this);
        db.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        db.setArguments(args);
        // Shares the message delete tag, so confirming it calls deleteFeed.
        super.showDialog(db.build(), "delete_chat_message_dlg");
    }

    private void initButtonsFragment(Bundle args) {
        // On a fresh start the buttons fragment is created; after recreation the existing one is
        // found and given the parent's callback again. The parent fragment must implement
        // ActionCallback.
        if (args == null && buttonsFragment == null) {
            buttonsFragment = AddFileFragment.newInstance(
                    ((AddFileFragment.ActionCallback) getParentFragment()),
                    getBinderId(), false
            );
            Bundle arguments = buttonsFragment.getArguments();
            arguments.putString("REQUEST_FROM", "CHAT");
            FragmentUtils.addFragment(getChildFragmentManager(), buttonsFragment, arguments, R.id.layout_chat_buttons);
        } else {
            buttonsFragment = (AddFileFragment) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (buttonsFragment != null) {
                buttonsFragment.setCallback(((AddFileFragment.ActionCallback) getParentFragment()));
            }
        }
    }

    private void initEmojiFragment(Bundle args) {
        // Created on a fresh start; after recreation the existing child fragment is looked up.
        if (args == null && emojiFragment == null) {
            emojiFragment = EmojiconPagerFragment.newInstance();
            FragmentUtils.addFragment(getChildFragmentManager(), emojiFragment, null, R.id.layout_emojicon);
        } else {
            emojiFragment = (EmojiconPagerFragment) FragmentUtils
                    .findFragment(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    private void showDeleteSignFileDialog(final Feed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.DialogBuilder db = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkManager.getLocalizedString(R.string.Msg_delete_sign_file);
        db.setTitle(title);
        db.setMessage(message);
        db.setPositiveButton(R.string.Delete, this);
        db.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        db.setArguments(args);
        // Confirming this tag calls deleteSignatureFile.
        super.showDialog(db.build(), "delete_sign_file_dlg");
    }

    /**
     * Tell the presenter to toggle favorite flag of the feed
     */
    private void toggleFavorite(Feed feed) {
        if (presenter != null) {
            // Sends the opposite of the feed's current favorite state.
            presenter.setFeedFavorite(feed, !feed.isFavorite());
        }
    }

    @Override
    public void showEmptyView() {
        if(emptyView != null){
            // Shows the footer spinner.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i("chat_fragment", "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        // The banner shows for any count above zero; its text embeds the branding color and the
        // count when there is more than one document.
        if (pendingDocsView != null) {
            pendingDocsView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (messageTextView != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                messageTextView.setText(String.format(getResources().getString(R.string.You_have_document_to_sign),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2())));
            } else {
                String text = String.format(getResources().getString(R.string.You_have_documents_to_sign),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()),
                        pendingDocumentsCount);
                messageTextView.setText(text);
            }
        }
    }

    @Override
    public void setAllowRefresh(boolean isAllowRefresh) {
        // Enables attachButton and clears its selection, shows or hides the chat controls, keeps
        // the buttons panel open only if allowed, and ends any edit when not allowed.
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(isAllowRefresh ? View.VISIBLE : View.GONE);
        }
        if (attachButton != null) {
            attachButton.setEnabled(true);
            attachButton.setSelected(false);
        }
        if (inputLayout != null) {
            if (inputLayout.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(isAllowRefresh ? View.VISIBLE : View.GONE);
            }
        }
        if (!isAllowRefresh) {
            clearEditing();
        }
    }

    @Override
    public void showEmpty() {
        // Clears the file button selection and hides the buttons panel.
        attachButton.setSelected(false);
        toggleEmojiPanel();
    }

    @Override
    public void finishActivity() {
        // Ends the refresh spinner, updates the unread badge after a second, and scrolls to any
        // pending feed.
        refreshLayout.setRefreshing(false);
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        scrollToFeed(pendingFeed, false);
    }

    @Override
    public void showWarning(int pageCount,String filePath) {
        if (presenter != null) {
            // The toast shows only when the presenter does not handle the error itself.
            if (!presenter.handleMeetError(pageCount, filePath)) {
                NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void refreshFeeds() {
        if (chatAdapter != null) {
            // In read-only mode hidden feeds are removed before the redraw.
            if(presenter.isReadOnly()){
                chatAdapter.removeHiddenFeeds();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackspaceClick(View v) {
        if (messageInput != null) {
            // The emoji panel's backspace deletes from the input field.
            EmojiconPagerFragment.deleteBackward(messageInput);
        }
    }

    private void updateMessage(DecoratedFeed feed) {
        // Called after audio ends: if the row is still in the adapter with the same sequence its
        // flow opens; otherwise the keyboard state is reset unless a recording is live.
        DecoratedFeed row = chatAdapter.findItem(feed);
        if (row != null && feed != null &&
                TextUtils.equals(row.getFeed().getSequence(), feed.getFeed().getSequence())) {
            openFlow(row);
        } else {
            if (!recording) {
                KeyboardUtils.setKeyboardVisible(false, getActivity());
            }
        }
    }

    private boolean hasPlayableFile(Feed feed) {
        if (feed == null) {
            return false;
        }
        int feedType = feed.getFeedType();
        // Type 200 needs a typed page, 260 a media comment with a positive duration; any other
        // type has nothing playable.
        if (feedType == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page == null || !page.isTypedPage()) {
                        continue;
                    }
                    return true;
                }
            }
        } else if (feedType == 260) {
            CommentEntry commentEntry = feed.getComment();
            if (commentEntry.hasMedia()) {
                long duration = commentEntry.getMediaDuration();
                if (duration > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onMembersUpdated(List<BoardUser> members) {
        // Mention suggestions are refreshed with the new members.
        MentionUtils.updateMentionMembers(sessionInfo, members);
    }

    /**
     * Get a progress bar object from the corresponding feed's view from the ListView, and update the progress bar directly
     */
    public void updateUploadProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (messageList != null && chatAdapter != null) {
            // A row at position 12 with the first visible row at 9 is child 3; rows off screen are
            // skipped.
            int position = chatAdapter.findItemPosition(feed.getId());
            if(position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition()) {
                View view = messageList.getChildAt(position - messageList.getFirstVisiblePosition());
                ChatAdapter.ChatItemHolder holder = (ChatAdapter.ChatItemHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.progressBar;
                }
            }
        }
        // The progress bar's tag must still hold this feed, since recycled rows can show other
        // feeds.
        if (progressBar != null && ((DecoratedFeed) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getUploadProgress());
        }
    }

    @Override
    public void hideDialog() {
        ChatPresenter presenter = this.presenter;
        if (presenter != null) {
            // With privilege flags available the adapter is filtered by them; the chat controls
            // show when bit 7 or bit 9 is set, with bit 9 plus canAddFile deciding the file button
            // and bit 7 deciding the input, voice button, hold hint and compose bar.
            FlagBits fb = presenter.getPrivileges();
            if(fb != null) {
                if (chatAdapter != null) {
                    chatAdapter.setFilter(fb);
                }

                if (fb.isBit7() || fb.isBit9()) {
                    if (chatControlLayout != null) {
                        chatControlLayout.setVisibility(View.VISIBLE);
                    }
                    if (attachButton != null) {
                        attachButton.setVisibility(fb.isBit9() && canAddFile() ? View.VISIBLE : View.GONE);
                    }

                    if (messageInput != null) {
                        messageInput.setVisibility(fb.isBit7() ? View.VISIBLE : View.GONE);
                    }

                    if (closeButton != null) {
                        closeButton.setVisibility(fb.isBit7() ? View.VISIBLE : View.GONE);
                    }

                    if (titleView2 != null) {
                        titleView2.setVisibility(fb.isBit7() ? View.VISIBLE : View.GONE);
                    }

                    if (composeBar != null) {
                        composeBar.setVisibility(fb.isBit7() ? View.VISIBLE : View.GONE);
                    }

                } else {
                    if (chatControlLayout != null) {
                        chatControlLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void slideComposeBars(float deltaX, float deltaY) {
        // The button's new x is clamped between 0 and the screen width minus its width: on a 1080
        // px screen a 100 px button stops at 980.
        final float endX = closeButton.getX() - deltaX;
        float rightEdge = 0;
        if (endX < rightEdge) {
            rightEdge = 0;
        } else if (endX > NavigationUtils.getScreenSize(getActivity()).width - closeButton.getWidth()) {
            rightEdge = NavigationUtils.getScreenSize(getActivity()).width - closeButton.getWidth();
        } else {
            rightEdge = endX;
        }

        final float endX1 = contentLayout.getX() - deltaY;
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), endX1);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(closeButton, "x",
                closeButton.getX(), rightEdge);
        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.playTogether(animX2, animX1);
        // Zero duration, so the move is applied at once.
        animSetXY.setDuration(0);
        animSetXY.start();
    }

    private void showAddTodoDialog(final Feed feed) {
        if (feed == null) {
            return;
        }

        // Done is enabled only once the text is not blank; the new to-do carries the feed's
        // resource and the mentions found in its text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View editView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) editView.findViewById(R.id.editText);
        builder.setView(editView);

        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getActivity(), editText);
                String commentText = editText.getText().toString();
                if (commentText.trim().length() > 0 && presenter != null) {
                    presenter.addToDoWithFeedResource(feed, commentText, MentionUtils.extractMentions(commentText, sessionInfo.getItems()));
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(getActivity(), editText);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        final Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    b.setEnabled(true);
                } else {
                    b.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void showCount(int count) {
        // The transaction banner shows for any count above zero, with the branding color and,
        // above one, the count.
        if (overlayView != null) {
            overlayView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (transactionText != null && count > 0) {
            if (count == 1) {
                transactionText.setText(String.format(getResources().getString(R.string.you_have_one_active_transaction),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2())));
            } else {
                CharSequence text = String.format(getResources().getString(R.string.you_have_number_active_transaction),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()), count);
                transactionText.setText(text);
            }
        }
    }

    public void showDescriptionEditor(final String description) {
        // Any earlier editor is removed before the new one is shown, and onActivityCreated
        // re-links it after recreation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);

        // Create and show the dialog.
        EditTextDialogFragment newFragment = EditTextDialogFragment.newInstance(description);
        newFragment.setListener(presenter);
        newFragment.show(ft, "descriptionEditor");
    }

    @Override
    public void refreshFeedView(DecoratedFeed item) {
        // Same as refreshItem.
        refreshItem(item);
    }

    @Override
    public void refreshItem(DecoratedFeed item) {
        AttachmentView attachedItem = null;
        if (messageList != null && chatAdapter != null && item.getFeed() != null) {
            int pos = chatAdapter.findItemPosition(item.getFeed().getId());
            // Only a visible row whose attachment view is still tagged with this item is rebound
            // in place.
            if (pos >= messageList.getFirstVisiblePosition() && pos <= messageList.getLastVisiblePosition()) {
                View view = messageList.getChildAt(pos - messageList.getFirstVisiblePosition());
                ChatAdapter.ChatItemHolder holder = (ChatAdapter.ChatItemHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    attachedItem = holder.attachment;
                }
            }
        }

        if (attachedItem != null && attachedItem.view.getTag() == item) {
            if (item.getFeed() != null) {
                attachedItem.bind(item);
            }
        }
    }

    public void openMeet(Feed feed) {
        if (feed == null) {
            return;
        }

        // Only to-dos whose entity is a UserBoard open the meet editor, and only through the
        // host's action listener.
        TodoItem2 todo = feed.getTodoItem();
        if (todo == null) {
            return;
        }

        BaseEntity binder = todo.getEntity();
        if (binder instanceof UserBoard) {
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                //create a MeetImpl instance here
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl((UserBoard) binder));
            }
        }
    }

    private void showDeleteConversationDialog(Feed binder) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        // Only the positive button gets a listener; confirming unwraps the VO in onClickPositive
        // and deletes the reply.
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        FolderVo vo = new FolderVo();
        vo.applyEntity(binder);
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        builder.setArguments(args);
        super.showDialog(builder.build(), "tag_delete_position_comment");
    }

    @Override
    public void onPlayCompleted(DecoratedFeed item) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        updateMessage(item);
    }

    @Override
    public void removeFeeds(List<Feed> feeds) {
        // A flow playing one of the removed feeds is closed before its row goes.
        if (chatAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                if (flowController != null && flowController.isPlaying(feed)) {
                    finishFlow();
                }

                chatAdapter.removeFeed(feed);
            }

            chatAdapter.notifyDataSetChanged();
        }
    }

    private void openFlow(DecoratedFeed feed) {
        // Creates the controller on first use and shows the item in it.
        if (flowController == null) {
            ensureFlowController();
        }

        if (flowController != null) {
            flowController.showItem(feed);
        }
    }

    private void showDeleteMessageDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getString(R.string.Delete_Message);
        String content = BinderSdkManager.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        // pass the item
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());

        builder.setArguments(args);
        // Confirming calls deleteFeed for the message.
        super.showDialog(builder.build(), "delete_chat_message_dlg");
    }

    @Override
    public void showErrorMessage(int errActionType, String errMsg) {
        ChatPresenter presenter = this.presenter;
        // The toast is shown only when a presenter exists and handleMeetError returns false.
        if (presenter != null && !presenter.handleMeetError(errActionType, errMsg)) {
            NavigationUtils.showToast(BinderSdkManager.getAppContext(),
                    R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    private void forwardToBinder(DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        BoardUser user = feed.getFeed().getRelatedEntity();
        if (user == null) {
            return;
        }

        ChatPresenter presenter = this.presenter;
        // The profile broadcast goes out only when the presenter is null or handleAvatarClick returns false,
        // and the profile page is enabled.
        if (presenter != null && presenter.handleAvatarClick(user)) {
            return;
        }

        // Do not enable user profile page, directly return.
        if (!BooleanResourceCache.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
            return;
        }

        Intent intent = new Intent(IntentActions.ACTION_SHOW_USER_PROFILE);
        NoteVo vo = new NoteVo();
        vo.applyEntity(user);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private BinderPage findActiveTodo(Feed feed) {
        // Returns the first typed page of a type-200 feed, or null.
        if (feed == null) {
            return null;
        }

        if (feed.getType() == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page == null || !page.isTypedPage()) {
                        continue;
                    }

                    return page;
                }
            }
        }
        return null;
    }

    @Override
    public void showToast(String message) {
        // The message is parsed as a URL and opened.
        if (!TextUtils.isEmpty(message)) {
            URL url = null;
            try {
                url = new URL(message);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            NavigationUtils.openUrl(getActivity(), url);
        }
    }

    @Override
    public void onEmojiconClick(Emojicon emojicon) {
        if (messageInput != null) {
            // Inserts the picked emoji into the input field.
            EmojiconPagerFragment.insertEmojicon(messageInput, emojicon);
        }
    }

    @Override
    public void setFeedList(List<Feed> feeds, boolean append) {
        if (chatAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {

            // When the feed of the current recording arrives, pendingItem is cleared and, if a
            // hold or double-tap recording is still active, preStartRecording runs again on the
            // timer handler.
            for (Feed feed : feeds) {
                if (pendingItem != null && pendingItem.getFeed() == feed) {
                    if (timerHandler != null) {
                        timerHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (cancelPending || pendingScroll) {
                                    preStartRecording();
                                }
                            }
                        });
                    }
                    pendingItem = null;
                }
            }

            // Appending while the presenter is not up to date updates rows in place; otherwise the
            // feeds are added.
            if (append) {
                ChatPresenter p = this.presenter;
                if (p != null && !p.isUpToDate()) {
                    chatAdapter.updateFeeds(feeds);
                } else {
                    chatAdapter.addFeeds(feeds);
                }

                chatAdapter.notifyDataSetChanged();

            }
            // The posters are sent to the typing handler with arg1 1, which drops their typing
            // entries; skipped in read-only mode.
            int type = 1;
            List<BoardUser> list = new ArrayList<BoardUser>();
            for (Feed feed : feeds) {
                list.add(feed.getRelatedEntity());
            }
            if (!list.isEmpty()) {
                ChatPresenter p = this.presenter;
                if (p == null || !p.isReadOnly()) {
                    Message msg = handler.obtainMessage(FEED_SEEN, type, 0, list);
                    Bundle b = new Bundle();
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void setListener(ConversationDetailListener delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        // Stores the host delegate used for navigation.
        this.conversationHelper = delegate;
    }

    @Override
    public void showMembers(List<Bot> members) {
        // Bots are added to mention suggestions.
        MentionUtils.updateMentionBots(sessionInfo, members);
    }

    private void slideContent(float deltaX) {
        // Moves the record bar by the finger's movement at once.
        float endX = contentLayout.getX() - deltaX;

        ObjectAnimator animX = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), endX);
        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.playTogether(animX);
        animSetXY.setDuration(0);
        animSetXY.start();
    }

    private boolean hasTwoFactorAuth(DecoratedFeed item) {
        // These item types ask for a 2FA check before their context menu opens.
        int type = item.getType();
        if (type == 200 ||
                type == 201 ||
                type == 640 || type == 720 ||
                type == 642 ||
                type == 722 ||
                type == 641 ||
                type == 721 ||
                type == 647 ||
                type == 645 ||
                type == 646 ||
                type == 726 ||
                type == 606 ||
                type == 724) {
            return true;
        }
        return false;
    }

    private void callMember(BoardUser user) {
        if (user == null) {
            return;
        }

        // Confirming runs the missed-call branch of onClickPositive, which asks for the permission
        // before calling.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getString(R.string.You_are_about_to_make_a_call);
        String callback = BinderSdkManager.getFormattedString(R.string.You_are_about_to_call_back, new Object[]{DisplayNames.getDisplayName(user)});
        builder.setTitle(title);
        builder.setMessage(callback);

        // pass the user
        Bundle args = new Bundle();
        args.putString("objectId", user.getObjectId());
        args.putString("itemId", user.getId());

        builder.setArguments(args);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dial_missed_call_dlg");
    }

    @Override
    public void showFeedsWithFlags(List<Feed> feeds, boolean append, boolean markRead) {
        if (feeds == null || feeds.isEmpty()) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (chatAdapter != null) {
            if (append) {
                // Older feeds go on top: with 25 rows before and 20 prepended, selecting 45 - 25 =
                // 20 keeps the former first row in view.
                int size = messageList.getCount();
                chatAdapter.prependFeeds(feeds);
                chatAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                // After the unread badge tap, the list jumps to the offline marker instead.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    int offlineMarkerPos = chatAdapter.indexOfOfflineMarker();
                    if (offlineMarkerPos != -1) {
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(offlineMarkerPos, 50);
                            }
                        });
                    }
                } else {
                    messageList.setSelection(messageList.getCount() - size);
                }
            } else {
                if (!markRead && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // nudge the list by one pixel before the update
                    messageList.scrollListBy(-1);
                }

                // Non-append updates change rows in place.
                chatAdapter.updateFeeds(feeds);
                chatAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void openBinderEmail(String id) {
        Bundle bundle = new Bundle();
        String friendlyId = id;

        bundle.putString("binder_email", friendlyId);
        // Opens the email screen with the given id.
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), BinderEmailFragment.class.getName(), bundle);
    }

    public void forwardTodoItem(TodoItem3 fwdTodo) {
        // The to-do is kept in the presenter while the picker (action id 115) chooses a target
        // binder, without the current one.
        if (fwdTodo != null && presenter != null) {
            presenter.setPendingTodo(fwdTodo);
            Bundle extras = new Bundle();
            extras.putInt("page_choice_mode", 1);
            extras.putBoolean("show_create_binder", BooleanResourceCache.getInstance().getBoolean(R.bool.enable_create_binder));
            extras.putBoolean("show_current_binder", false);
            extras.putInt("action_id", 115);
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ForwardBinderFragment.class.getName(), extras, "forward_binder_fragment");
        }
    }

    private BinderFile getFeedResource(Feed feed, int resourceIndex) {
        // Returns null for a null feed, a negative index or an index past the list.
        if (feed == null || resourceIndex < 0) {
            return null;
        }
        BinderFile resource = null;
        List<BinderFile> resources = feed.getResources();
        if (resourceIndex < resources.size()) {
            resource = resources.get(resourceIndex);
        }
        return resource;
    }

    private void forwardTodoActivities(Object argData) {
        if (null != conversationHelper) {
            TodoItem3 Todo3 = (TodoItem3) argData;
            conversationHelper.showTodoItem(Todo3);
        }
    }

    private void openPageViewer(Feed feed, PageType pageType, BaseEntity entity) {
        // Only pages and documents of a feed with a board open; any flow is closed first.
        if (feed == null || pageType == null || entity == null) {
            return;
        }

        if (!(entity instanceof BinderPage) && !(entity instanceof Document2)) {
            return;
        }
        Board binder = feed.getBoard();
        if (entity != null && binder != null) {
            finishFlow();
            switch (pageType) {
                case NORMAL_PAGE:
                    ActivityLauncher.openPage(getActivity(), binder, entity);
                    break;
                case COMMENT_PAGE:
                    ActivityLauncher.openCommentPage(getActivity(), binder, null, entity);
                    break;
                case ANNOTATE_PAGE:
                    ActivityLauncher.openAnnotatePage(getActivity(), binder, entity, false);
                    break;
                case EDIT_PAGE:
                    ActivityLauncher.openEditPage(getActivity(), binder, entity, false);
                    break;
                case RECORDING_PAGE:
                    ActivityLauncher.openRecordingPage(getActivity(), binder, entity);
                    break;
                default:
                    break;
            }
        }
    }

    private void deleteResource(final Feed feed, final BinderFile resource) {

        // Asks the presenter for a public view URL to share.
        if (presenter != null) {
            presenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    private void shareFiles(Document2 file, List<BinderPage> pages) {
        // Asks the presenter for a public view URL for the document or pages.
        if (presenter != null) {
            presenter.requestPublicViewUrl(file, pages);
        }
    }

    private void showDeleteFileDialog(Feed feed, String resId) {
        if (feed == null) {
            return;
        }
        // The caller's tag decides which delete runs in onClickPositive.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this.getActivity());

        String dlgTitle = BinderSdkManager.getLocalizedString(R.string.Dlg_title_delete_file);

        String dlgMsg = BinderSdkManager.getLocalizedString(R.string.Msg_delete_file);

        builder.setTitle(dlgTitle);
        builder.setMessage(dlgMsg);

        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());

        builder.setArguments(extras);

        super.showDialog(builder.build(), resId);
    }

    private void copyToBinder(Feed feed, List<Document2> files, List<BinderPage> pages) {
        if (feed == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Files are parked in the presenter for the copy (action id 124); binder selection opens
        // when copy or move is enabled, otherwise the folder picker.
        bundle.putString("sourceBoardId", this.getBinderId());
        bundle.putInt("action_module", 2);

        if (files != null && !files.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);
            if (presenter != null) {
                presenter.setPendingFiles(files);
            }
        }

        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", isPresenterActive());
        bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        if (presenter != null && presenter.isCopyMoveEnabled()) {
            NavigationUtils.startFragment(this.getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            NavigationUtils.startFragment(this.getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
        }
    }

    private void startEditing(DecoratedFeed feed, CommentEntry comment) {
        // Any previous edit ends first; to-do mode falls back to chat so the save path is used.
        clearEditing();

        currentFeed = feed.getFeed();
        if (inputMode == 0) {
            setModeChat();
        }
        setAttachMode(true);

        // The field gets the comment's formatted text with the cursor at the end, then focus and
        // keyboard after 200 ms.
        if (currentFeed != null && messageInput != null && comment != null) {
            currentText = CommentFormatter.format(comment).toString();
            messageInput.setText(currentText);
            messageInput.setSelection(currentText.length());
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    KeyboardUtils.toggleKeyboard(messageInput.getContext(), messageInput);
                }
            }, 200L);
        }
    }

    private void showContextMenu(final DecoratedFeed feed, final View view) {
        Log.i(TAG, "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view);
        // With no feed the menu opens at once; 2FA is checked only for the types in
        // hasTwoFactorAuth when a listener exists.
        if (feed == null) {
            getActivity().openContextMenu(view);
            return;
        }

        String boardId = feed.getFeed().getBoardId();
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(boardId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null && hasTwoFactorAuth(feed)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(TAG, "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", aBoolean);
                    if (aBoolean) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            Log.i(TAG, "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }

    @Override
    public void onItemAction(ChatAdapter.ItemAction action, DecoratedFeed feed, View view, Object argData) {

        URL url = null;

        // Dispatches the adapter's row actions; most fall through to hide the keyboard at the end.
        switch (action) {
            case AUDIO:
                playAudio(feed);
                break;

            case AVATAR:
                forwardToBinder(feed);
                break;

            case AVATAR_LONG:
                onAvatarLongClick(feed, view);
                break;

            case VIDEO:
                openAttachment(feed.getFeed());
                break;

            case PAGE:
                openFileAttachment(feed.getFeed(), PageType.NORMAL_PAGE);

                break;
            case EDIT_PAGE:
                openFileAttachment(feed.getFeed(), PageType.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                openResource(feed.getFeed(), (Integer) argData);
                break;

            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feed.getFeed(), (Integer) argData);
                break;

            case TODO:
                forwardTodo(argData);
                break;

            case TODO_ACTIVITIES:
                forwardTodoActivities(argData);
                break;

            case ALL_PINNED_ITEMS:
                noOp();
                break;

            case NOTE:
                openRecordingPage(feed.getFeed());
                break;

            case CONTAINER_LONG:
                showContextMenu(feed, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                //use conversationHelper to show binder info
                if (conversationHelper != null) {
                    ChannelVo userBinderVO = (ChannelVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                    conversationHelper.showBinderInfo(userBinderVO.toEntity().getBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                try {
                    url = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                NavigationUtils.openUrl(BinderSdkManager.getAppContext(), url);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.openBinderEmail();
                }
                break;
            case BEGINNING_EDIT:
                showDescriptionEditor((String) argData);
                break;
            case PLAY_MEET_RECORDING:
                //open URL link.
                String uri = feed.getFeed().getRecordingUrl();
                if (uri != null) {
                    NavigationUtils.openUrl(BinderSdkManager.getAppContext(), uri);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            case JOIN_MEET:
                if (feed == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                Feed originalFeed = feed.getFeed();
                if (originalFeed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBoard meet = originalFeed.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    // Returns before the keyboard is hidden once the host handles the join.
                    return;
                }
                break;

            case CANCEL_UPLOADING:
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getFeed());
                break;

            case MXBUTTON:
                if (feed == null) {
                    break;
                }

                Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                String type = (String) view.getTag(R.id.tag_key_1);
                String label = (String) view.getTag(R.id.tag_key_2);
                String url2 = (String) view.getTag(R.id.tag_key_3);
                String postback = (String) view.getTag(R.id.tag_key_4);

                if ("bot_account_link".equals(type)) {
                    if (presenter != null) {
                        presenter.onFeedPromoted(feed.getFeed());
                    }
                } else if ("bot_postback".equals(type)) {
                    if (this.presenter != null) {
                        presenter.postBack(feed.getFeed(), url2, label, postback, BinderSdkManager.getInstance().getBaseUrl());
                    }
                } else if ("callback".equals(type)) {
                }
                break;

            case SIGN:

                SignatureFile sigFile = feed.getFeed().getSignatureFile();
                // Deleted signature files are not opened, and the keyboard is left as is.
                if (sigFile.isDeleted()) {
                    return;
                }

                Board binder = feed.getFeed().getBoard();
                ActivityLauncher.launchSignFile(getActivity(), binder, sigFile, false);
                break;

            case FLOW:
                openFlow(feed, false);
                break;

            case FLOW_SHOW_KEYBOARD:
                openFlow(feed, true);
                break;

            case FLOW_ATTACHMENT:
                openFirstPage(feed.getFeed(), PageType.NORMAL_PAGE);
                break;

            case TODO_ATTACHMENT:
                openFeedAttachment(feed.getFeed(), PageType.NORMAL_PAGE);
                break;

            case FLOW_BASE_OBJECT_PAGE:
                openPageContent(feed.getFeed(), PageType.NORMAL_PAGE);
                break;

            case SHOW_CONTACT_DETAILS:
                Document2 contactFile = feed.getFeed().getDocument();
                if (contactFile != null) {
                    Bundle args = new Bundle();
                    CoreFileVO docVo = new CoreFileVO();
                    docVo.setId(contactFile.getId());
                    docVo.setObjectId(contactFile.getObjectId());
                    args.putParcelable("entity", docVo);
                    NavigationUtils.startFragment(getContext(), MXStackActivity.class, PageViewFragment.class.getName(), args);
                }
                break;

            case SAVE_CONTACT:
                ContactUtils.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                break;

            case INITIATE_AUDIO_CALL:
                // A missed-call tap goes to the host's listener when set; otherwise a call dialog
                // shows unless the provider is the in-house one.
                BoardUser user = feed.getFeed().getMeet().getOwner();
                if (this.chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(user));
                } else if (!"Belrazo SDK".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
                    callMember(user);
                }
                break;

            default:
                break;

        }//end switch

        // Each action ending here hides the keyboard.
        KeyboardUtils.hideKeyboard(getActivity(), messageInput);
    }

    @Override
    public void showTaskDialog(Document2 file, List<BinderPage> pages, String binderId, String assignedByID, String assignedToID) {
        if (presenter != null) {
            // DeepLinkHelper is set up only when the presenter reports no filter match; a page
            // with child entities also shows page options.
            if (!presenter.matchesFilter(binderId, assignedByID, assignedToID)) {
                DeepLinkHelper.getInstance().reset();
                DeepLinkHelper.getInstance().setFileProvider((EntityListProvider) presenter);
                DeepLinkHelper.getInstance().setActivity(getActivity());

                boolean showPageOptions = false;
                if (file != null) {
                    DeepLinkHelper.getInstance().setDocument(file);
                } else if (pages != null && !pages.isEmpty()) {
                    BinderPage page = pages.get(0);
                    if (page != null) {
                        if (((EntityListProvider) presenter).getChildEntities(page).size() > 0) {
                            showPageOptions = true;
                        }
                        DeepLinkHelper.getInstance().setPage(page);
                    }
                }

                DeepLinkHelper.getInstance().setShareData(LinkUtil.toLinks(pages), showPageOptions, binderId, 1);
            }
        }
    }

    @Override
    public void showFeedDetail(Feed chatFeed, String binderID, String assignedBy, String assignedTo) {
        if (presenter != null) {
            // Sets the helper's members and share options, with sharing allowed only for feeds
            // that are not read-only.
            if (!presenter.matchesFilter(binderID, assignedBy, assignedTo)) {
                DeepLinkHelper.getInstance().reset();
                DeepLinkHelper.getInstance().setFileProvider((EntityListProvider) presenter);
                DeepLinkHelper.getInstance().setActivity(getActivity());
                DeepLinkHelper.getInstance().setMembers(chatFeed.getFeedMembers());
                boolean canShare = !chatFeed.isFeedReadOnly();
                DeepLinkHelper.getInstance().setShareOptions(canShare, false, binderID, 2);
            }
        }
    }

    private void openResource(Feed feed, Integer resourceIndex) {
        // Resolves the resource by index and opens its file.
        BinderFile resource = getFeedResource(feed, resourceIndex);
        if (resource == null) {
            Log.e(TAG, "No resource");
            return;
        }

        Document2 doc = resource.getResourceFile();
        if (doc != null) {
            ActivityLauncher.openDocument(getActivity(), feed.getBoard(), doc);
        }
    }

    @Override
    public void openLink(String url, String fileName) {
        // Opens the URL with the file name.
        UriUtils.openUri(getActivity(), Uri.parse(url.toString()), fileName);
    }

    @Override
    public void showNotice(int type, String replayCmdName) {
    }

    // Scrolls to the given feed, or loads the history around its time when it is not loaded yet.
    @Override
    public void scrollToFeed(BaseEntity entity, boolean requestBinder) {
        if (entity == null) {
            return;
        }

        // A row found in the adapter is scrolled to; otherwise, with requestBinder set, it becomes
        // pendingFeed and the feeds reload around its sequence.
        int position = 0;
        String binderID;
        if (entity instanceof Feed) {
            Feed feed = (Feed) entity;
            binderID = feed.getBoardId();
            position = chatAdapter.getPositionById(feed.getId());
        } else {
            binderID = "";
        }

        // Entities from other binders are ignored.
        if (!binderID.equals(getUserBinder().getBoardId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }

        if (position != -1) {
            scrollToPosition(position);
            pendingFeed = null;
        } else if (requestBinder) {
            pendingFeed = (Feed) entity;
            presenter.setReloadTarget(null, pendingFeed.getFeedSequence());
            presenter.reloadFeeds();
        }
    }

    private void openFlow(DecoratedFeed feed, boolean autoShowKeyPad) {
        // Previewable items are not opened as flows.
        if (feed.isPreviewable()) {
            return;
        }
        if (feed != null) {
            Feed feed2 = feed.getFeed();
            ActivityLauncher.openFlow(getActivity(), feed2.getFlow(), autoShowKeyPad);
        }
    }

    private void openFirstPage(Feed feed, PageType pageType) {
        if (feed == null) {
            return;
        }

        // Opens the first non-deleted page or the first document of the reference list.
        ReferenceFileList refList = feed.getReferenceFileList();
        if (refList != null && !refList.isFileDeleted()) {

            BaseEntity entity = null;
            List<BaseEntity> refFileList = refList.loadReferenceFiles();
            if (refFileList == null || refFileList.isEmpty()) {
                return;
            }

            for (Iterator<BaseEntity> iter = refFileList.iterator(); iter.hasNext(); ) {
                entity = iter.next();
                if (entity instanceof BinderPage) {
                    BinderPage page = (BinderPage) entity;
                    if (page != null && !page.isDeleted()) {
                        openPageViewer(feed, pageType, page);
                        break;
                    }
                } else if (entity instanceof Document2) {
                    openPageViewer(feed, pageType, (Document2) entity);
                    break;
                }
            }
        }
    }

    @Override
    public void setItemInfo(ItemInfo itemInfo) {
        if (this.chatAdapter != null) {
            // Passes the item info to the adapter.
            this.chatAdapter.setItemInfo(itemInfo);
        }
    }

    @Override
    public void setUnreadBadge(boolean show, int unreadCount) {
        // Example: show(true, 2) then show(true, 3) displays 5; show(false, 0) resets the total.
        if (newMessageBadgeLayout != null) {
            newMessageBadgeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            if (show) {
                retries += unreadCount;
                errorView.setText(getString(R.string._New_Messages, retries));
            } else {
                retries = 0;
            }
        }
    }

    private void noOp() {

    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // No menu is built while the finger is dragging; the same touch also reached onTouch.
            if (isScrolling) {
                return;
            }

            // Each item uses group 1 and an id that onContextItemSelected2 dispatches on; the feed
            // type picks the set of items.
            FlagBits flags = presenter.getPrivileges();
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            DecoratedFeed df = (DecoratedFeed) messageList.getItemAtPosition(info.position);
            if (df == null) {
                return;
            }

            boolean isFavoriteEnable = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_favorite);
            if (chatConfig != null) {
                isFavoriteEnable = chatConfig.isFavoriteEnabled();
            }
            int feedType = df.getType();
            Feed f = df.getFeed();
            TodoItem2 ent = f.getRelatedObject();
            int subType = f.getSubType();

            boolean isBookMarked = false;
            if (ent != null) {
                isBookMarked = ent.isBookmarked();
            }

            // Edit and delete are offered within 30 minutes, 1,800,000 ms, unless the config says
            // otherwise; -1 means no limit. A message posted 20 minutes ago (1,200,000 ms) still
            // gets Edit.
            int modifyExpireTime = 30 * 60 * 1000;// default is 30 minutes
            if (chatConfig != null) {
                modifyExpireTime = chatConfig.getModifyExpireTime();
            }

            int deleteExpireTime = 30 * 60 * 1000;// default is 30 minutes
            if (chatConfig != null) {
                deleteExpireTime = chatConfig.getDeleteExpireTime();
            }

            int fileDeleteExpireTime = -1;
            if (chatConfig != null) {
                fileDeleteExpireTime = chatConfig.getFileDeleteExpireTime();
            }

            boolean isShareFileEnabled = presenter != null && presenter.isShareEnabled();
            if (chatConfig != null) {
                isShareFileEnabled = isShareFileEnabled && chatConfig.isShareFileEnabled();
            }

            boolean isBookmarkEnabled = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_bookmark);

            boolean isMessageMenuEnabled = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                isMessageMenuEnabled = chatConfig.isMessageFeedMenuEnabled();
            }

            // Download needs note permission, the config switch, a download privilege and
            // write-storage permission.
            boolean isDownloadEnabled = MeetPermissions.isNoteAllowed()
                && (chatConfig == null || chatConfig.isDownloadEnabled()) && flags != null
                && flags.canDownload()
                && NavigationUtils.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

            switch (feedType) {
            case 1:
                if (!isMessageMenuEnabled) {
                    return;
                }
                if (ent != null) {
                    if (flags != null && flags.canReply()
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_work_flow)) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (flags != null && flags.canCopyTo()) {
                    menu.add(1, 103, 0, getString(R.string.Copy_to));
                }
                menu.add(1, 100, 0, getString(R.string.Copy));
                if (df.isMine() && isPresenterActive()) {
                    if (modifyExpireTime == -1
                        || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime) {
                        menu.add(1, 111, 0, getString(R.string.Edit));
                    }
                }
                if (presenter != null && presenter.isTodoEnabled() && isPresenterActive()) {
                    menu.add(1, 104, 0,
                        getString(R.string.Add_a_To_Do));
                }

                // Own messages, or others' when the user may delete all, can be deleted within the
                // time limit; recall replaces delete when that flag is on.
                if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAll()) {
                    if ((deleteExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= deleteExpireTime)
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recall)) {
                            menu.add(1, 101, 0, getString(R.string.Recall));
                        } else {
                            menu.add(1, 101, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 0:
                if (!isMessageMenuEnabled) {
                    return;
                }
                if (ent != null) {
                    if (flags != null && flags.canReply()
                            && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_work_flow)) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAll()) {
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                        && (deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed()
                            .getCreatedTime()) <= deleteExpireTime)) {
                        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recall)) {
                            menu.add(1, 105, 0, getString(R.string.Recall));
                        } else {
                            menu.add(1, 105, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 24:
                // Sub types outside the reply set either list file actions (640 to 647) or, for
                // 260, comment actions; the reply sub types use the else branch.
                if (subType != 630 && subType != 632 && subType != 635 && subType != 636
                        && subType != 637 && subType != 102) {
                    if (subType == 640 || subType == 641 || subType == 642 || subType == 645
                            || subType == 646 || subType == 647) {
                        ReferenceFileList rf = f.getFileList();
                        if (rf.isEmpty()) {
                            return;
                        }

                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed()
                                    .isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        menu.add(1, 129, 0, getString(R.string.Copy_to));

                        // Preview is allowed only if every entry can be previewed; the loop stops
                        // at the first that cannot.
                        boolean canPreviewFile = true;
                        for (BaseEntity docPage : rf.getEntities()) {
                            if (docPage instanceof BinderPage) {
                                canPreviewFile = LinkUtil.canPreview((BinderPage) docPage);
                            } else if (docPage instanceof Document2) {
                                canPreviewFile = LinkUtil.canPreview(((Document2) docPage).getFirstPage());
                            }

                            if (!canPreviewFile) {
                                break;
                            }
                        }
                        if (isShareFileEnabled && flags != null && flags.canShare()) {
                            menu.add(1, 131, 0, getString(R.string.Share));
                        }

                        if (canPreviewFile && isDownloadEnabled
                                && BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)) {
                            menu.add(1, 133, 0, getString(R.string.Download));
                        }

                        if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAllFiles()) {
                            if (isWithinTimeLimit(f, fileDeleteExpireTime)) {
                                menu.add(1, 120, 0, getString(R.string.Delete));
                            }
                        }
                        return;
                    }
                    if (subType == 260 && !df.isDeleted()) {
                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }
                        if (df.isMine() && isPresenterActive()) {
                            if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                                menu.add(1, 123, 0, getString(R.string.Edit));
                            }
                            if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                    && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 124, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else {
                    if (isFavoriteEnable && ent.getBaseObjectType() != 80) {
                        menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 121, 0, getString(R.string.Edit));
                        }
                        if ((df.isMine() || !df.isMine() && flags != null && flags.canDeleteAllComments())
                                && (deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 119, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 11:
                if (!df.isDeleted()) {
                    TodoItem todoItem = f.getTodoItem();
                    if (todoItem != null) {
                        if (flags != null && flags.canReply()) {
                            menu.add(1, 138, 0, getString(R.string.Reply));
                        }

                        if ((subType == 600 || subType == 601) && isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        // Incomplete to-dos can be copied and deleted.
                        if (!todoItem.isCompleted()) {
                            if (flags != null && flags.canCopyTo()) {
                                menu.add(1, 107, 0, getString(R.string.Copy_to));
                            }
                            if (isPresenterActive() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 108, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }
                break;
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
            case 28:
                // Only feeds with a file get this menu.
                if (!f.hasFile()) {
                    return;
                }
                if (!df.isUploading() && ent != null) {
                    boolean isNonPreviewFile = f != null && f.getPreview() == null;
                    Log.i("chat_fragment",
                            "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                            feedType, isNonPreviewFile);

                    if ((BooleanResourceCache.getInstance().isEnabled(
                            R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile)
                            && (flags != null && flags.canReply())) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }

                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                // A link row gets a copy-address item and no download.
                String url = LinkUtil.getUrl(f.getPages().size() > 0 ? (BinderPage) f.getPages().get(0) : null);
                if (!TextUtils.isEmpty(url)) {
                    menu.add(1, 115, 0, getString(R.string.copy_address));
                }

                if (feedType == 7) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }
                if (flags != null && flags.canCopyTo()) {
                    menu.add(1, 117, 0, getString(R.string.Copy_to));
                }
                if (isShareFileEnabled && flags != null && flags.canShare()) {
                    menu.add(1, 113, 0, getString(R.string.Share));
                }
                if (presenter != null && presenter.isTodoEnabled() && isPresenterActive()) {
                    menu.add(1, 139, 0,
                        getString(R.string.Add_a_To_Do));
                }
                if (TextUtils.isEmpty(url) && isDownloadEnabled) {
                    menu.add(1, 114, 0, getString(R.string.Download));
                }

                if (isPresenterActive() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    if (isWithinTimeLimit(f, fileDeleteExpireTime)) {
                        // With owner delegates enabled, only owners or delegates may delete.
                        if (presenter != null && presenter.isOwnerDelegateEnabled()) {
                            if (presenter != null && presenter.isOwnerOrDelegate()) {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        } else {
                            menu.add(1, 136, 0, getString(R.string.Delete));
                        }
                    }
                }

                break;
            case 9:
                if (f.isMeetDeleted()) {
                    return;
                }
                if (flags != null && flags.canReply() && ent != null) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                if (isShareFileEnabled) {
                    menu.add(1, 113, 0, getString(R.string.Share));
                }
                if (isPresenterActive() && SessionUtils.canEdit(f.getMeet())) {
                    menu.add(1, 118, 0, getString(R.string.Edit));
                }
                break;
            case 22:
                SignatureFile sf = f.getSignatureFile();
                if (sf == null) {
                    return;
                }
                // Status 40 gives reply; 0, 20 or the user's own 30 gives reply, bookmark and
                // favorite (not at 0), and delete only for the creator within limits.
                int status = sf.getStatus();
                if (status == 40 && ent != null
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)
                        && flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                if (status == 0 || status == 20 || (status == 30 && f.isMySignature())) {

                    if (ent != null) {
                        if (BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_comment_on_sign_file) && flags != null && flags.canReply()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }

                        if (isBookmarkEnabled) {
                            if (!isBookMarked) {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            } else {
                                menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                            }
                        }
                    }
                    if (isFavoriteEnable && status != 0) {
                        menu.add(1, 110, 0,
                            getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark
                                : R.string.Bookmark));
                    }

                    SignatureFile creatorSf = f.getOriginalSignatureFile();
                    if (creatorSf.getStatus() != 30
                            && creatorSf.getCreator().isMyself()
                            && isPresenterActive()
                            && BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)
                            && isWithinTimeLimit(f, fileDeleteExpireTime)
                            && presenter != null && presenter.isOwnerDelegateEnabled()
                            && presenter != null && presenter.isOwnerOrDelegate()) {
                        menu.add(1, 135, 0,
                            getString(R.string.Delete));
                    }
                }
                break;
            case 15:
                if (flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (df.isMine() && isPresenterActive()) {
                    if (ent != null && !CommentFormatter.isBlank((CommentEntry) ent.getBaseObject())
                            && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }
                    if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                            && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                }
                break;
            case 2:
                if (!df.isDeleted()) {
                    if (isFavoriteEnable) {
                        menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 123, 0, getString(R.string.Edit));
                        }
                        if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 124, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 25:
                if (!df.isDeleted()) {
                    if (isFavoriteEnable) {
                        menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Sub type 605 is a comment; the rest are file lists with copy, share,
                    // download and delete.
                    if (f.getSubType() != 605) {
                        ReferenceFileList refFile = f.getReferenceFileList();
                        if (refFile.isEmpty()) {
                            return;
                        }
                        menu.add(1, 128, 0, getString(R.string.Copy_to));

                        boolean canPreviewFile = true;
                        for (BaseEntity docPage : refFile.getEntities()) {
                            if (docPage instanceof BinderPage) {
                                canPreviewFile = LinkUtil.canPreview((BinderPage) docPage);
                            } else if (docPage instanceof Document2) {
                                canPreviewFile = LinkUtil.canPreview(((Document2) docPage).getFirstPage());
                            }

                            if (!canPreviewFile) {
                                break;
                            }
                        }
                        if (isShareFileEnabled) {
                            menu.add(1, 130, 0, getString(R.string.Share));
                        }

                        if (canPreviewFile && isDownloadEnabled) {
                            menu.add(1, 132, 0, getString(R.string.Download));
                        }

                        if (BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)) {
                            boolean canDeleteFile = !f.getTodoItem().isCompleted()
                                    && isWithinTimeLimit(f, fileDeleteExpireTime);
                            if (canDeleteFile) {
                                if (presenter != null && presenter.isOwnerDelegateEnabled()) {
                                    canDeleteFile = presenter.isOwnerOrDelegate();
                                } else {
                                    canDeleteFile = isPresenterActive();
                                }
                                if (canDeleteFile) {
                                    menu.add(1, 127, 0, getString(R.string.Delete));
                                }
                            }
                        }
                        return;
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }
                        if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 126, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 27:
                if (!df.isDeleted()) {
                    int itemSubType = df.getFeed().getSubType();
                    if (ent != null) {
                        // Sub types 740 and 627 allow replies; 740 adds bookmark and delete for
                        // incomplete items.
                        if ((itemSubType == 740 || itemSubType == 627) && flags != null && flags.canReply()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (itemSubType == 740) {
                            if (isBookmarkEnabled) {
                                if (isBookMarked) {
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                } else {
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                                }
                            }
                            if (!ent.isCompleted() && isPresenterActive()
                                    && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 137, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }
                break;
            case 29:
            case 31:
                if (flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                break;
            default:
                break;
            }
        }
    };

    private void onAvatarLongClick(DecoratedFeed feed, View view) {
        // Ignored while recording; the host's long-press listener wins, otherwise the user is
        // mentioned and text input shown.
        if (feed == null || recording) {
            return;
        }
        if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
            BoardUser u = feed.getFeed().getBoardUser();
            chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(u));
            return;
        }
        if (!feed.isHidden()) {
            mentionUser(feed.getFeed());
        }
        bottomLayout.setVisibility(View.VISIBLE);
        if (!isDefaultLayout() && isVoiceEnabled()) {
            inputTextLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            closeButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    @Override
    public void setPendingFeed(Feed feed) {
        // The next list load or finishActivity scrolls to it.
        pendingFeed = feed;
    }

    @Override
    public void startRecording(Feed feed) {
        Log.d("chat_fragment", "startRecording");
        // Wraps the feed, starts the recorder, resets the tick start and starts ticking; the blink
        // runs only in the default layout.
        if (feed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }
        pendingItem = DecoratedFeed.wrap(feed);
        if (pendingItem != null) {
            recording = true;
            if (flowController != null) {
                flowController.dismiss();
            }
            KeyboardUtils.setKeyboardVisible(true, getActivity());
            AudioRecorder.getInstance().startRecording();
            recordingTime = 0;
            timerHandler.sendEmptyMessage(0);
            if (isDefaultLayout()) {
                startBlinkAnimation();
            }
        }
    }

    @Override
    public void onCopySucceeded(UserBoard userBoard, boolean change) {
        // When not changed, the host copy listener wins; otherwise the helper may jump to the
        // target binder.
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
        if (!change) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                ChatImpl chat = new ChatImpl(userBoard);
                chatController.getCopyFileEventListener().onEvent(chat);
                return;
            }

            if (conversationHelper != null) {
                boolean jumpAfterCopy = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource);
                if (jumpAfterCopy) {
                    conversationHelper.showBinderDetail(userBoard);
                }
            }
        }
    }

    @Override
    public void showReminder(BoardUser member, long remind) {
        // Ignores own typing and read-only mode; others go to the typing handler with arg1 2 and
        // the reminder time.
        if (member == null || member.isMyself()) {
            return;
        }

        if (presenter != null && presenter.isReadOnly()) {
            return;
        }

        List<BoardUser> members = new ArrayList<BoardUser>();
        members.add(member);
        Message msg = handler.obtainMessage(1, 2, 0, members);
        Bundle extra = new Bundle();
        extra.putLong("chat_feed_timestamp", remind);
        msg.setData(extra);
        handler.sendMessage(msg);
    }

    private void openPageContent(Feed feed, PageType type) {
        if (feed == null) {
            return;
        }
        // Opens the to-do's page or document, or launches its signature file, skipping deleted
        // ones.
        TodoItem2 item = feed.getTodoItem2();
        if (item == null) {
            return;
        }

        BaseEntity entity = item.getBaseObject();
        if (entity == null) {
            return;
        }

        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage)entity;
            if (page == null || page.isDeleted()) {
                return;
            }

            openPageViewer(feed, type, page);
        } else if (entity instanceof SignatureFile) {
            SignatureFile signatureFile = (SignatureFile)entity;
            if (signatureFile.isDeleted()) {
                return;
            }

            Board board = feed.getBoard();
            ActivityLauncher.launchSignFile(getActivity(), board, signatureFile, false);
        } else if (entity instanceof Document2) {
            openPageViewer(feed, type, (Document2)entity);
        }
    }

    private void showLoadingProgress(float progress) {
        // Moves both bars by the same amount and keeps the floating icon over the button.
        slideComposeBars(progress, progress);
        positionFloatingIcon();
        avatarView.setVisibility(View.VISIBLE);
    }

    private void showConfirmDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }
        // The caller's tag picks the to-do delete.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());

        String title = BinderSdkManager.getLocalizedString(R.string.Confirm);
        String msg = BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setArguments(args);
        super.showDialog(builder.build(), tag);
    }

    private void updateFeedItem(DecoratedFeed decoratedFeed, FeedItemVO commentEntry) {
        // Only decorated feeds with signature info are updated, followed by a redraw.
        if (decoratedFeed != null && decoratedFeed.getSignatureInfo() != null) {
            decoratedFeed.getSignatureInfo().updateFeedItem(commentEntry);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    // Runs the context menu action chosen for a feed item of the message list.
    private void onContextItemSelected2(MenuItem item) {
        // Menu positions outside the adapter are logged and ignored.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (menuInfo.position >= 0 && menuInfo.position < chatAdapter.getCount()) {
            DecoratedFeed decoratedFeed = ((DecoratedFeed) messageList.getItemAtPosition(menuInfo.position));
            if (decoratedFeed == null) {
                return;
            }
            Feed feed = decoratedFeed.getFeed();
            switch (item.getItemId()) {
                case 100: {
                    String text;
                    // Type 7 copies the link URL; other types copy the comment's plain text.
                    if (decoratedFeed.getType() == 7) {
                        text = FeedMessages.getLinkUrl(feed);
                        ClipboardUtil.copyText(getActivity(), text);
                    } else {
                        text = CommentFormatter.toPlainText(FeedMessages.getComment(feed));
                        ClipboardUtil.copyText(getActivity(), text);
                    }
                    break;
                }
                case 101:
                    // With the delete dialog flag on a dialog confirms; otherwise feeds with pages
                    // confirm and the rest delete at once.
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                        showDeleteMessageDialog(feed);
                    } else {
                        if (FeedMessages.getPageCount(feed) > 0) {
                            showDeleteDialog(feed);
                        } else {
                            if (presenter != null) {
                                presenter.deleteFeed(feed, false);
                            }
                        }
                    }
                    break;
                case 102:
                    openFlow(decoratedFeed, true);
                    break;
                case 103: {
                    CommentEntry comment = feed.getComment();
                    if (comment == null) {
                        break;
                    }
                    // Rich text is preferred over plain text when forwarding (action id 114).
                    String data = !TextUtils.isEmpty(comment.getRichText()) ? comment.getRichText() : comment.getText();
                    Bundle args = new Bundle();
                    boolean include = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder);
                    args.putBoolean("show_create_binder", include);
                    args.putBoolean("show_current_binder", false);
                    args.putString("data", data);
                    args.putInt("action_id", 114);
                    NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                    break;
                }
                case 104: {
                    CommentEntry comment = feed.getComment();
                    if (comment == null) {
                        break;
                    }
                    String text = comment.getText();
                    // The plain text becomes a to-do (as a to-do typed in to-do mode), with mentions
                    // matched against the current members; an empty comment makes none.
                    if (!TextUtils.isEmpty(text)) {
                        if (presenter != null) {
                            presenter.createTodo(text, null, MentionUtils.extractMentions(text, sessionInfo.getItems()));
                        }
                    }
                    break;
                }
                case 105:
                    if (feed != null) {
                        if (presenter != null) {
                            presenter.deleteFeed(feed, false);
                        }
                    }
                    if (flowController != null && flowController.isPlaying(decoratedFeed.getFeed())) {
                        finishFlow();
                    }
                    break;
                case 106: {
                    if (feed == null) {
                        break;
                    }
                    TodoItem todoItem = feed.getTodo();
                    if (todoItem == null) {
                        break;
                    }
                    String name = todoItem.getName();
                    ClipboardUtil.copyText(getActivity(), name);
                    break;
                }
                case 107: {
                    if (feed == null) {
                        break;
                    }
                    TodoItem3 item3 = feed.getTodo();
                    if (item3 == null) {
                        break;
                    }
                    forwardTodoItem(item3);
                    break;
                }
                case 108:
                    showConfirmDialog(feed, "delete_todo_dlg");
                    break;
                case 110:
                    if (feed == null) {
                        break;
                    }
                    toggleFavorite(feed);
                    break;
                case 111:
                    startEditing(decoratedFeed, feed.getComment());
                    break;
                case 112:
                    if (presenter != null) {
                        presenter.setBookmark(feed.getTodoItem2(), true);
                    }
                    break;
                case 113: {
                    // Meet feeds either start the meet or open its link
                    if (decoratedFeed.getType() == 9) {
                        UserBoard meet = feed.getMeet();
                        // Type-804 meets join directly; others open the meet URL when it is set.
                        if (decoratedFeed.getFeed().getFeedType() == 804) {
                            presenter.joinMeet(decoratedFeed.getFeed(), meet, feed.getMeetDetail());
                            break;
                        }
                        if (meet != null) {
                            String meetUrl = meet.getMeetUrl();
                            if (!TextUtils.isEmpty(meetUrl)) {
                                DeepLinkHelper.openDeepLink(meetUrl);
                            }
                        }
                        break;
                    }
                    // Flow items share their flow file; other feeds share their document, its
                    // pages when its first page is type 60, or the feed's pages.
                    if (decoratedFeed.isFlowItem()) {
                        presenter.fetchPublicViewUrlForShare(feed, feed.getFlowFile());
                        break;
                    }
                    Document2 document = feed.getDocument();
                    List<BinderPage> pages = null;
                    if (document == null) {
                        pages = feed.getPages();
                    } else if (document.getFirstPage() != null && document.getFirstPage().getPageType() == 60) {
                        pages = document.getPages();
                    }
                    shareFiles(document, pages);
                    break;
                }
                case 114:
                    // Targets the whole row and clears the other two targets before picking.
                    selectedItem = decoratedFeed;
                    pendingFile = null;
                    activeTodo = null;
                    pickAttachment();
                    break;
                case 115:
                    LinkUtil.copyLink(feed.getLink());
                    break;
                case 116:
                    if (presenter != null) {
                        presenter.setBookmark(feed.getTodoItem2(), false);
                    }
                    break;
                case 117:
                    copyToBinder(feed, feed.getFiles(), feed.getPages());
                    break;
                case 118:
                    openMeet(feed);
                    break;
                case 119:
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                        showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                        break;
                    }
                    if (feed != null) {
                        if (presenter != null) {
                            presenter.deleteChatReply(feed);
                        }
                    }
                    break;
                case 120:
                    showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                    break;
                case 121:
                    startEditing(decoratedFeed, FeedMessages.getComment(feed));
                    break;
                case 122:
                    startEditing(decoratedFeed, feed.getTodoComment());
                    break;
                case 123:
                    startEditing(decoratedFeed, feed.getCommentEntry());
                    break;
                case 124:
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                        showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                        break;
                    }
                    if (feed != null) {
                        if (presenter != null) {
                            presenter.deletePageReply(feed);
                        }
                    }
                    break;
                case 125:
                    startEditing(decoratedFeed, feed.getFlowComment());
                    break;
                case 126:
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                        showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                        break;
                    }
                    if (feed != null) {
                        if (presenter != null) {
                            presenter.deleteTodoReply(feed);
                        }
                    }
                    break;
                case 127:
                    showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                    break;
                case 128: {
                    // Splits the attachments into documents and pages for the copy.
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    copyToBinder(feed, collectedFiles, todoPages);
                    break;
                }
                case 129: {
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    copyToBinder(feed, collectedFiles, todoPages);
                    break;
                }
                case 130: {
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    shareFiles(collectedFiles.isEmpty() ? null : collectedFiles.get(0), todoPages);
                    break;
                }
                case 131: {
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    shareFiles(collectedFiles.isEmpty() ? null : collectedFiles.get(0), todoPages);
                    break;
                }
                case 132: {
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    // Picks the first document, else the first page, as the download target.
                    pendingFile = null;
                    activeTodo = null;
                    if (!collectedFiles.isEmpty()) {
                        pendingFile = collectedFiles.get(0);
                    } else if (!todoPages.isEmpty()) {
                        activeTodo = todoPages.get(0);
                    }
                    selectedItem = null;
                    pickAttachment();
                    break;
                }
                case 133: {
                    List<Document2> collectedFiles = new ArrayList<>();
                    List<BinderPage> todoPages = new ArrayList<>();
                    for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
                        if (attachment instanceof Document2) {
                            collectedFiles.add((Document2)attachment);
                        } else if (attachment instanceof BinderPage) {
                            todoPages.add((BinderPage)attachment);
                        }
                    }
                    pendingFile = null;
                    activeTodo = null;
                    if (!collectedFiles.isEmpty()) {
                        pendingFile = collectedFiles.get(0);
                    } else if (!todoPages.isEmpty()) {
                        activeTodo = todoPages.get(0);
                    }
                    selectedItem = null;
                    pickAttachment();
                    break;
                }
                case 134:
                    showDeleteConversationDialog(feed);
                    break;
                case 135:
                    showDeleteSignFileDialog(feed);
                    break;
                case 136:
                    showDeleteFileDialog(feed, "delete_pages_dlg");
                    break;
                case 137:
                    showConfirmDialog(feed, "delete_pure_todo_dlg");
                    break;
                case 138:
                    forwardTodo(feed.getTodo());
                    break;
                case 139:
                    showAddTodoDialog(feed);
                    break;
                default:
                    break;
            }
        } else {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
        }
    }

    // Opens the page a feed refers to, falling back to its document or its first page that is not deleted.
    private void openFileAttachment(Feed feed, PageType type) {
        // A comment's page comes first, then an annotation's page; feeds without a link open their
        // document.
        if (feed == null) {
            return;
        }
        if (feed.getCommentEntry() != null) {
            BinderPage page = feed.getCommentEntry().getPage();
            if (page != null) {
                openPageViewer(feed, type, page);
                return;
            }
        }
        if (feed.getTodoItem2() != null &&
                feed.getTodoItem2().getBaseObject() != null &&
                feed.getTodoItem2().getBaseObject() instanceof AnnotationPosition) {
            AnnotationPosition annotationPosition = (AnnotationPosition)feed.getTodoItem2().getBaseObject();
            BinderPage page = annotationPosition.getPage();
            if (page != null) {
                openPageViewer(feed, type, page);
                return;
            }
        }
        if (feed.getLink() == null) {
            openPageViewer(feed, type, feed.getDocument());
            return;
        }

        // Otherwise the first page that is not deleted is opened, or the last page checked.
        List<BinderPage> pages = feed.getPages();
        BinderPage pageToOpen = null;
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                pageToOpen = pages.get(i);
                if (pageToOpen == null || pageToOpen.isDeleted()) {
                    continue;
                } else {
                    break;
                }
            }
        }
        openPageViewer(feed, type, pageToOpen);
    }
}
