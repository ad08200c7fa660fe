package com.belrazo.binder.ui.chat;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.RecordTimer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment class for binder feed. This fragment would show feeds of this binder and provide text and voice
 * chat function to user.
 */
public class ChatFragment extends BaseFragment<ChatPresenter>
        implements ChatView, OnClickListener, OnFocusChangeListener, BaseChatFeedAdapter.ChatFeedListener, OnTouchListener,
        FlowController, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconPagerFragment.EmojiconPagerListener {

    /**
     * What codes the typing handler handles. 1 updates the typing indicator from a list of users,
     * and 2 hides the indicator and forgets every tracked user.
     */
    private static final int HANDLER_TYPING_UPDATE = 1;
    private static final int HANDLER_TYPING_TIMEOUT = 2;
    ListView messageList;
    private View chatControlLayout;
    private View attachPanel;
    private View emptyView;
    private LinearLayout shareLayout;
    private LinearLayout chatLayout;
    ChatFeedAdapter chatAdapter;
    private ChatConfig chatConfig;
    private LinearLayout newMessageBadgeLayout;
    private TextView errorView;

    private LinearLayout mentionLayout;
    private TextView counterView;

    private SwipeRefreshLayout refreshLayout;

    private TextView emptyTextView;
    private AlertDialogFragment commonDialog;

    private LinearLayout bottomLayout;
    private boolean cancelPending;
    private boolean recording;
    private boolean hasRecorded = false;

    private TextView titleView;


    private Handler handler;
    private float downX;
    private float downY;
    private DecoratedFeed pendingItem;

    private LinearLayout inputLayout;
    private LinearLayout attachPanel2;
    private BrandingImageButton attachButton;
    private CheckableImageButton emojiButton;
    private Button sendButton;
    private ImageButton closeButton;
    private RelativeLayout overlayLayout;
    private RelativeLayout contentLayout;
    private TextView titleView2;
    private TextView subtitleView;
    private TextView dateView;
    private ProgressBar loadingProgress;
    private BrandingImageButton brandingButton;
    private FlexibleRichTextView transactionText;

    private ImageView cameraIcon;
    private ImageView attachIcon;
    private ImageView closeTransactionButton;
    private ImageView avatarView2;
    private View footerView;
    private View inputTextLayout;

    private View anchorView;
    private View overlayView;

    private View pendingDocsView;

    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView messageTextView;

    private EmojiconAutoMentionedTextView messageInput;
    /**
     * Maps each typing user to when they were last seen typing. Writers lock on ChatFragment.this,
     * and the typing handler both reads and clears it.
     */
    private Map<BoardUser, Long> messageTimestamps = new HashMap<BoardUser, Long>();
    private int pendingCount = 0;
    private boolean isFirstLoad = false;

    private long editTimestamp = 0;
    private RecordTimer inputBar;
    private ImageView scrollDownIcon;


    /**
     * The side padding last applied by the layout listener. It starts at 0, so lists narrower than
     * 600dp never repad.
     */
    private int horizontalPadding = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatLayout = view.findViewById(R.id.layout_chat_fragment);
        shareLayout = view.findViewById(R.id.typing_indicator_layout);
        emptyTextView = view.findViewById(R.id.typing_indicator_text);


        // A background colour of 0 counts as "not configured", so a fully transparent colour can't
        // be chosen this way.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            int bgColor = chatConfig.getChatBackgroundColor();
            int brightness = ColorUtils.getBrightness(bgColor);

            // %08x prints all four ARGB bytes, e.g. an opaque mid blue logs as ff336699.
            Log.i("chat_fragment", "chat layout background color is {}, brightness is {}",
                    String.format("%08x", bgColor), brightness);

            // Dark backgrounds (brightness below 130) get white typing-indicator text, and lighter
            // ones get black, to keep it readable.
            if (brightness < 130) {
                emptyTextView.setTextColor(Color.WHITE);
            } else {
                emptyTextView.setTextColor(Color.BLACK);
            }
        }

        ViewStub inputViewStub = view.findViewById(R.id.chat_input_style_view);

        // The stub's layout has to be set before inflate(), and a ViewStub can be inflated only
        // once. Every inputView lookup below depends on this choice.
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
        // The chat controls and the edit bar start hidden. Other code shows them when needed.
        chatControlLayout.setVisibility(View.GONE);

        attachPanel = (View) inputView.findViewById(R.id.layout_edit_chat);
        attachPanel.setVisibility(View.GONE);

        View cancelBtnView = inputView.findViewById(R.id.tv_cancel);
        cancelBtnView.setOnClickListener(this);

        dateView = inputView.findViewById(R.id.tv_save);
        dateView.setOnClickListener(this);

        messageList = (ListView) view.findViewById(R.id.lv_chat_content_list);
        messageList.setOnTouchListener(this);
        // A row going to the scrap heap drops its Glide request. Otherwise a late image load could
        // land in a row that has been reused for another feed.
        messageList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                BaseChatFeedAdapter.ChatItemHolder holder = (BaseChatFeedAdapter.ChatItemHolder) view.getTag();
                if (holder != null) {
                    if (holder.imageView != null) {
                        Glide.with(BinderSdkManager.getAppContext()).clear(holder.imageView);
                    }
                }

            }
        });

        //add empty footer to scroll
        messageList.addFooterView(anchorView);

        emptyView.setVisibility(View.GONE);

        messageList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisiblePositionIndex = messageList.getFirstVisiblePosition();
                int lastVisiblePositionIndex = messageList.getLastVisiblePosition();

                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // hide the keyboard when user starts scrolling
                    hideKeyboard();
                    // performClick on a selected attach button or a checked emoji button toggles
                    // its panel closed, so panels don't stay open while scrolling.
                    if (attachButton != null && attachButton.isSelected()) {
                        attachButton.performClick();
                    }
                    // The floating date label shows only while the user drags the list. It is
                    // hidden again once scrolling goes idle.
                    titleView.setVisibility(View.VISIBLE);
                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int indexOfOfflineMarker = chatAdapter.indexOfOfflineMarker();
                        // The offline marker counts as seen when its adapter index lies within the
                        // visible range.
                        boolean isOfflineMarkerVisible = (messageList != null && indexOfOfflineMarker >= firstVisiblePositionIndex && indexOfOfflineMarker <= lastVisiblePositionIndex);
                        if (mentionLayout != null && isOfflineMarkerVisible) {
                            mentionLayout.setVisibility(View.GONE);
                        }
                    }
                    titleView.setVisibility(View.GONE);
                    // The anchor footer sits one position past the last feed. For example, with 20
                    // feeds at positions 0-19 the footer is position 20, so this only matches when
                    // the list is scrolled to the very bottom.
                    if (lastVisiblePositionIndex == chatAdapter.getCount()) {
                        if (presenter != null) {
                            ((ChatPresenter) presenter).setMuted(false);
                        }
                        // Reaching the bottom unmutes the presenter and clears the unread badge.
                        setUnreadBadge(false, 0);
                    }
                }

                DecoratedFeed item = (DecoratedFeed) chatAdapter.getItem(firstVisiblePositionIndex);
                // The label shows the creation date of the top visible feed.
                titleView.setText(DateFormatUtil.formatDate(item.getFeed().getCreatedTime()));

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        messageList.setDivider(null);

        // isForceDarkAllowed() exists only from Android Q. The && order makes sure it is never
        // called on older versions.
        boolean forceDarkAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && KeyboardUtils.isDarkModeEnabled(getContext())
                && messageList.isForceDarkAllowed();

        // The adapter is given the app context, not the activity.
        chatAdapter = new ChatFeedAdapter(BinderSdkManager.getInstance().getContext(), ((FeedPresenter) presenter), forceDarkAllowed);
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
        boolean isEmojiEnabled = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_emoji);

        if (chatConfig != null) {
            // When a ChatConfig is present it overrides the resource default, even to disable
            // emoji.
            isEmojiEnabled = chatConfig.isEmojiEnabled();
        }
        // Visibility is only ever switched on here. When emoji is disabled, the layout's own
        // default applies.
        if (isEmojiEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        }
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttachPanel();
            }
        });

        initButtonsFragment(savedInstanceState);
        initEmojiFragment(savedInstanceState);
        initInputView(inputView, savedInstanceState);
        // Recording state is reset each time the view is created, so a recreated view never starts
        // in the middle of a recording.
        recording = false;
        pendingItem = null;
        if (KeyboardUtils.isTablet(getActivity())) {
            loadingProgress = view.findViewById(R.id.pb_binder_loading);
        }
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

        if (!isVoiceEnabled()) {
            // When voice is off, the send button shows unless this is the classic layout with file
            // adding allowed. In that case the button is left as the layout has it.
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(View.VISIBLE);
            }

            // Without the voice button the text bar no longer needs its margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);

        }

        initVoiceButton(inputView, true);

        updateHintForMode();

        // The draft is restored only on a fresh creation, not when the view comes back from saved
        // state.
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
                    // An index of -1 means there is no offline marker in the adapter.
                    if (indexOfOfflineMarker != -1) {
                        final int offlineMarkerPosition = indexOfOfflineMarker;
                        // The selection is posted so it runs after the current layout pass. The
                        // marker then lands 50px below the top.
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(offlineMarkerPosition, 50);

                            }
                        });
                    } else {
                        // Set before either branch runs, so the next load is treated as a first
                        // load.
                        isFirstLoad = true;
                        // Compares the unread total with the feeds already loaded. For example, 30
                        // pending with 20 loaded gives 10 more to ask the presenter for. 15
                        // pending with 20 loaded gives -5, and everything is already loaded, so
                        // the list just jumps to the top. A delta of 0 also goes to the presenter.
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
                                ((ChatPresenter) presenter).onPermissionChanged(true, delta, false);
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
                // Tapping the new-message badge marks it as acted on, resets the presenter's time
                // and selection, and hides the badge.
                hasRecorded = true;
                if (presenter != null) {
                    ((ChatPresenter) presenter).onTimeChanged(null, null);
                    ((ChatPresenter) presenter).clearSelection();
                }
                setUnreadBadge(false, 0);
            }
        });

        // Bottom padding keeps the last row clear of the bottom edge. It is replaced below when
        // the watermark is shown, and left and right are reset to 0 until the layout listener
        // repads them.
        messageList.setPadding(0, 0, 0, 48);


        // show the watermark for the default SDK provider
        String clientName = BinderSdkManager.getInstance().getConfig().getProvider().getName();
        // The watermark appears only for a provider named exactly "Belrazo SDK", and only when the
        // feature flag allows it.
        boolean isInhouseClient = "Belrazo SDK".equals(clientName);
        if (isInhouseClient && !FeatureFlags.getInstance().isWatermarkDisabled()) {
            BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int iconHeight = icon.getBitmap().getHeight();
            int listItemMargin = getResources().getDimensionPixelSize(R.dimen.list_item_margin);

            scrollDownIcon = view.findViewById(R.id.iv_water_mark_icon);
            scrollDownIcon.setVisibility(View.VISIBLE);
            // The bottom padding grows to the watermark height plus the item margin, so the last
            // message is never hidden behind the icon.
            messageList.setPadding(0, 0, 0, iconHeight+listItemMargin);

        }

        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int px30dp = 0;
                // Lists wider than 600dp get 10% side padding. For example, a 1600px wide list
                // gets 160px on each side.
                if(width > NavigationUtils.dpToPx(getActivity(),600.0f)) {
                    // set horizontal padding to 10% of width
                   px30dp = width * 10/100;
                }

                // setPadding triggers another layout. Comparing with the cached value stops this
                // listener from repadding on every pass and looping.
                if(horizontalPadding != px30dp) {
                    // Only left and right change. The top and bottom padding, including the
                    // watermark space, is kept.
                    messageList.setPadding(px30dp, messageList.getPaddingTop(), px30dp,
                            messageList.getPaddingBottom());
                    // The adapter refresh is posted because rows can't be rebound during the
                    // layout pass that called this listener.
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
        // A Handler built without a Looper uses the calling thread's looper. Here that is the main
        // thread, so the view updates below run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_TYPING_UPDATE:
                        // msg.obj must be a list of BoardUser. arg1 == 2 means those users are
                        // typing, and any other value means they stopped.
                        List<BoardUser> users = (ArrayList<BoardUser>) msg.obj;
                        long timestamp = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        // The sender's timestamp is used when the bundle provides one. Otherwise
                        // the time of handling is used.
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            timestamp = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }

                        boolean isReceiving = (msg.arg1 == 2);
                        for (BoardUser user : users) {
                            // ignore the self message
                            if (user == null || user.isMyself()) {
                                continue;
                            }

                            synchronized (ChatFragment.this) {
                                if (isReceiving) {
                                    // A fresh typing event cancels the pending hide, so the
                                    // indicator stays up while updates keep coming.
                                    removeMessages(HANDLER_TYPING_TIMEOUT);
                                }

                                // drop one entry that is this user or older than 7 seconds
                                for (BoardUser aUser : messageTimestamps.keySet()) {
                                    // At most one entry goes per user: that same user, or one
                                    // older than 7000 ms. The break right after the removal is
                                    // required, because removing from a HashMap and then
                                    // continuing over its keySet throws
                                    // ConcurrentModificationException.
                                    if (user.equals(aUser)
                                            || (System.currentTimeMillis() - messageTimestamps.get(aUser) > 7000)) {
                                        messageTimestamps.remove(aUser);
                                        break;
                                    }
                                }

                                // put the latest message received time
                                if (isReceiving) {
                                    // Only typing events add or refresh a user. A stop event only
                                    // removes the user.
                                    messageTimestamps.put(user, timestamp);
                                }
                            }
                        }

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
                            // At most two names are joined. For example, with three typists the
                            // text is "A, B" passed to and_others_are_typing, while exactly two
                            // use are_typing.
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

                        // With no users, or no display names to show, the indicator is hidden at
                        // once through the timeout message. The pending timeout is removed first
                        // so that only one is queued.
                        if (count == 0 || TextUtils.isEmpty(content)) {
                            removeMessages(HANDLER_TYPING_TIMEOUT);
                            sendEmptyMessage(HANDLER_TYPING_TIMEOUT);
                            return;
                        } else {
                            if (count == 1) {
                                content = BinderSdkManager.getString(R.string.is_typing, content);
                            } else if (count == 2) {
                                content = BinderSdkManager.getString(R.string.are_typing, content);
                            } else {
                                content = BinderSdkManager.getString(R.string.and_others_are_typing, content);
                            }
                            if (emptyTextView != null) {
                                emptyTextView.setText(content);
                            }

                            if (shareLayout != null) {
                                shareLayout.setVisibility(View.VISIBLE);
                            }

                            if (isReceiving) {
                                // If no newer typing event arrives within 7 seconds, the indicator
                                // hides itself.
                                sendEmptyMessageDelayed(HANDLER_TYPING_TIMEOUT, 7000);
                            }
                        }

                        break;
                    case HANDLER_TYPING_TIMEOUT:
                        if (shareLayout != null) {
                            shareLayout.setVisibility(View.GONE);
                        }

                        if (messageTimestamps != null) {
                            // This uses the same lock as the update branch, so a clear can't
                            // interleave with an update's removal and insert.
                            synchronized (ChatFragment.this) {
                                messageTimestamps.clear();
                            }
                        }

                        break;
                }

                super.handleMessage(msg);
            }
        };

        pendingDocsView = view.findViewById(R.id.pending_invites_holder);
        pendingDocsView.setOnClickListener(this);

        overlayView = view.findViewById(R.id.pending_documents_holder);
        overlayView.setOnClickListener(this);

        footerView = view.findViewById(R.id.transaction_holder);
        footerView.setOnClickListener(this);

        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && KeyboardUtils.isDarkModeEnabled(getContext())) {
            messageTextView.setTextColor(Color.WHITE);
        }

        transactionText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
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
        // Disabled close buttons are INVISIBLE rather than GONE, so they keep their space in the
        // layout. They also get no click listener.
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

        sendButton = (Button) inputView.findViewById(R.id.btn_hold_talk);
        inputBar = RecordTimer.newInstance(getActivity());
        if (sendButton != null) {
            sendButton.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    // A press starts a recording only when none is running, so a second
                    // ACTION_DOWN is ignored.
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
                        // cancelPending stays true from the press until the finger is released.
                        cancelPending = true;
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
                            // Y is relative to the button's top edge. A negative value means the
                            // finger was lifted above the button, which is the "slide up to
                            // cancel" gesture.
                            if (event.getY() < 0) {
                                // released above the button: discard
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }

                    return false;
                }

            });
        }

        // The presenter is attached last, after every view field has been bound, so its first
        // callbacks find the views ready.
        Presenter currentPresenter = presenter;
        if (currentPresenter != null) {
            ((ChatPresenter) currentPresenter).attachView(this);
        }
    }

}
