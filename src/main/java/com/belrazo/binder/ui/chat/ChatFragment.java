package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.mvp.repo.ChatRepository;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.RecordTimer;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import java.util.HashMap;
import java.util.Map;

/**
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
     */
    private static int INITIAL_PAGE_SIZE = 20;

    private Button sendButton;
    private View headerView;
    private View bottomDivider;
    private View footerView;
    private RecordTimer recordTimer;
    private View emptyView;
    private View overlayView;
    private FlowController flowController;
    private FlexibleRichTextView messageTextView;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView transactionText;
    private AlertDialogFragment alertDialog;
    private float downX;
    private float downY;
    private boolean isScrolling;
    private AlphaAnimation fadeAnimation;
    private ImageView scrollDownIcon;
    private TextView counterView;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout shareLayout;
    private LinearLayout mentionLayout;
    private LinearLayout attachPanel;
    private EmojiconPagerFragment emojiFragment;
    private CheckableImageButton emojiButton2;
    private TextView emptyTextView;
    private TextView titleView;
    private TextView dateView;
    private ImageView emojiButton;
    private ImageView attachIcon;
    private RelativeLayout chatLayout;
    private ImageView cameraIcon;
    private BrandingImageButton brandingButton;
    private ImageView closeTransactionButton;
    private View anchorView;
    private DecoratedFeed editingItem;
    private View chatControlLayout;
    private boolean cancelPending;
    private BrandingImageButton attachBrandingButton;
    private ImageButton closeButton;
    private LinearLayout inputLayout;
    private TextView subtitleView;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout newMessageBadgeLayout;
    private ChatRepository chatRepository;
    private TextView amountView;
    /**
     * Package-private rather than private, so other classes in this package can reach the list
     * directly.
     */
    ListView messageList;
    private LinearLayout attachButton;
    private LinearLayout cameraButton;
    private LinearLayout composeBar;
    private TextView errorView;
    private RelativeLayout overlayLayout;
    /**
     * Package-private like messageList, so it is visible to the rest of this package.
     */
    ChatListAdapter chatAdapter;
    private View loadingView;
    private boolean recording;
    private Handler handler;
    private ProgressBar loadingProgress;
    private SwipeRefreshLayout refreshLayout;
    private ParticipantListAdapter sessionInfo;
    private ImageView avatarView;
    private ConversationDetailListener conversationHelper;

    private int inputMode = 2;

    /**
     * Keys match by BoardUser's equals and hashCode. Each fragment instance starts with its own
     * empty map.
     */
    private Map<BoardUser, Long> messageTimestamps = new HashMap<BoardUser, Long>();

    /**
     * Zero until a value is assigned.
     */
    private long editTimestamp = 0;

    /**
     * These references start as null, so code reading them must handle the not-yet-set case.
     */
    private DecoratedFeed selectedItem = null;
    private Document2 pendingFile = null;
    private BinderPage activeTodo = null;
    private Feed currentFeed = null;
    private String currentText = null;

    private boolean hasShownMention = false;

    private float scrollStartX = 0;
    private float lastVelocity = 0;
    /**
     * Two entries, the size Android's View location methods expect (x, then y). One array is kept
     * and reused instead of being allocated per call.
     */
    private int[] locationBuf = new int[2];
    private int pendingCount = 0;
    private int unreadCount = 0;
}
