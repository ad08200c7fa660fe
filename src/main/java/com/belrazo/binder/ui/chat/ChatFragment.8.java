package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter.ChatFeedListener, View.OnTouchListener, FlowController.FlowListener, EmojiconGridFragment.OnEmojiconClickListener, EmojiconPagerFragment.OnBackspaceListener
{
    private static final String TAG = "chat_fragment";

    private static final int HANDLER_START_MEDIA_RECORD = 3;

    private View rootView;

    // Compose bar
    private View audioPanel;
    private LinearLayout inputLayout;
    private EmojiconAutoMentionedTextView messageInput;

    private ImageButton closeButton;

    private ImageView avatarView;

    private ImageView avatarView2;
    private TextView titleView2;
    private TextView dateView;
    private TextView subtitleView;

    private BrandingImageButton attachButton;
    private BrandingImageButton brandingButton;
    private View attachHintView;
    private FlexibleRichTextView pendingInvitesText;

    // Adapter
    private ChatControllerImpl chatController;
    ChatFeedAdapter chatAdapter;
    private ParticipantListAdapter sessionInfo;

    // Others
    private RelativeLayout contentLayout;
    private LinearLayout composeBar;
    private LinearLayout bottomLayout;
    private AlertDialogFragment commonDialog;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    /**
     * This starts in mode 2; the delete-key handler only reacts in mode 0.
     */
    private int inputMode = 2;
    private boolean hasShownMention = false;
    private long editTimestamp = 0;
    private boolean recording;
    private BinderPage activeTodo = null;
    private Feed currentFeed = null;

    private float scrollStartX = 0;
    private float lastVelocity = 0;
    /**
     * pendingScroll marks tap-to-record (double tap) and cancelPending marks hold-to-record (long
     * press). The gesture handlers never leave both set.
     */
    private boolean pendingScroll = false, cancelPending;
    private boolean discarding = false;
    private boolean holding = false;

    private ConversationDetailListener conversationHelper;

    private void initAddFileButton(View root, boolean toolbarLayout) {
        attachButton = root.findViewById(R.id.iv_addbutton);
        // The button starts disabled. Its selected state records the toolbar layout and, when set,
        // skips the 2FA check on click.
        attachButton.setEnabled(false);
        attachButton.setSelected(toolbarLayout);
        attachButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);

        if(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_tips_view)
                && canAddFile()) {
            // The sharing tip is shown only while this preference is unset or true. The preference
            // defaults to true.
            Boolean firstShow = (Boolean) PreferenceUtils.getValue(BinderSdkManager.getAppContext(), "sharing_content_tips", true);
            if(firstShow) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShareTips(attachButton);
                    }
                }, 100);
            }
        }

        // If an add-files action is registered, the click is handed to it entirely. Otherwise the
        // click toggles the emoji panel, first through the 2FA listener when one exists.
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

                    if (null != chatController && null != chatController.get2FAActionListener() && !attachButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(attachButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                                // The panel toggles only when the 2FA callback reports success. On
                                // error it is logged and nothing changes.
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

            // The panel is toggled once during setup, in this branch only.
            toggleEmojiPanel();
        }
    }

    @Override
    public void setOffset(int offset) {
        if(attachHintView != null) {
            attachHintView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        }
        // An offset of 0 hides the hint and leaves the invites text as it was. An offset of 1 uses
        // the singular string; more uses the plural with the count. The color is the branding
        // color in hex with its alpha byte, e.g. 0xFF1A73E8 becomes "#ff1a73e8".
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

    /**
     * Action 101 and 102 give the plain record icon with the branding tint. 103 gives a filled,
     * tinted circle for hold-to-record. 104 gives the stop icon with no background and no tint for
     * tap-to-record. Other values change nothing, and nothing happens before the button exists.
     */
    private void updateRecordButton(int action) {
        if(null == closeButton) {
            return;
        }
        switch (action) {
            case 101:
            case 102:
                {
                    closeButton.setBackgroundDrawable(null);
                    closeButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());

                    closeButton.setImageResource(R.drawable.chat_action_record);
                }
                break;
            case 103: {
                closeButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawableBackground = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawableBackground.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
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
        // A null feed is logged. A feed without an email resource returns without any log.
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
            // This closes the open delete-reply dialog when its target feed has been deleted. The
            // objectId and itemId keys match the extras set in showDeleteReplyDialog.
            if(commonDialog != null && commonDialog.isAdded()) {
                Bundle args = commonDialog.getArguments();
                String id = args.getString("objectId");
                String itemId = args.getString("itemId");
                if(feed.isDeleted() && feed.getObjectId().equals(id) && feed.getId().equals(itemId)) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            // Only feeds that are not deleted and have type 10 skip the full refresh and just
            // update their upload progress. Any other feed forces a notify. An empty list changes
            // nothing.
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
            // The adapter is rebuilt only when it reports changed data; it is notified either way.
            if (chatAdapter.dataChanged) {
                chatAdapter.rebuild();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void initVoiceButton(View root, boolean toolbarLayout) {
        closeButton = (ImageButton)root.findViewById(R.id.iv_voice);
        if(!isVoiceEnabled()) {
            closeButton.setVisibility(View.GONE);
        }
        // In non-default layouts, a tap just toggles holding and the method returns early. The
        // floating record icon below is therefore only created in the default layout, the only
        // layout whose gestures show it.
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
                                if (recording && pendingScroll) {
                                    float dx = lastX - event.getRawX();
                                    slideContent(dx);
                                    lastX = event.getRawX();

                                    // Sliding a third of the screen width toward the cancel side discards the recording
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        // The cancel distance is a third of the screen width,
                                        // using integer division. For a 1080 px wide screen, the
                                        // finger must travel more than 360 px from startX. In the
                                        // classic layout that travel is to the right; in other
                                        // layouts it is to the left.
                                        canceled = event.getRawX() - startX > (NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    } else {
                                        canceled = event.getRawX() - startX < -(NavigationUtils.getScreenSize((Context) getActivity()).width / 3);
                                    }

                                    if (canceled) {
                                        discardRecording();
                                        // startX 0 means no gesture is being tracked. Resetting it
                                        // here makes the icon collapse only once, even if more
                                        // move events arrive past the threshold.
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

                    // A long press starts hold-to-record. It sets cancelPending and clears
                    // pendingScroll, shows the filled record button and shows the floating icon
                    // that follows the finger.
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if(pendingScroll) return;
                        if(!checkRecordPermission()) return;

                        // This removes any queued start message so recording is not started a
                        // second time.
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
                    // The discarding flag turns away a second confirmed tap while one is still
                    // being handled. In tap-to-record mode it is reset at the end of this branch.
                    // Otherwise it stays set until a long press or double tap clears it.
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

                    // A double tap toggles tap-to-record. If a recording is running, it stops and
                    // all mode flags are cleared. Otherwise it sets pendingScroll, shows the stop
                    // icon (104) and starts recording.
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

                // This touch handler and the label's handler split the move events by mode. This
                // one acts only when cancelPending is set (long press, hold to record). The label
                // acts only when pendingScroll is set (double tap, tap to record).
                closeButton.setOnTouchListener(new View.OnTouchListener() {

                    float startX = 0f;
                    float lastX = 0f;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean canceled = false;
                        // Zero means the value has not been captured yet. Both values are captured
                        // on the first touch only, unless the captured position is itself 0.
                        if(scrollStartX == 0) {
                            scrollStartX = closeButton.getX();
                        }

                        if(lastVelocity == 0) {
                            lastVelocity = contentLayout.getX();
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                if(!recording) {
                                    lastX = event.getRawX();
                                    if (startX == 0) {
                                        startX = event.getRawX();
                                    }

                                    if(presenter != null) {
                                        presenter.setEnabled(true);
                                    }
                                }
                            }
                            break;
                            case MotionEvent.ACTION_MOVE: {
                                if (recording && cancelPending) {
                                    float dx = lastX - event.getRawX();
                                    showLoadingProgress(dx);
                                    lastX = event.getRawX();

                                    // Sliding a third of the screen width toward the cancel side discards the recording
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        // This uses the same one-third-of-screen-width rule as the
                                        // slide-to-cancel label. Here it applies to the
                                        // hold-to-record gesture, in which cancelPending is set.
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
                                // The delayed message and the collapse of the floating icon happen
                                // only in hold-to-record mode. The icon is hidden on both UP and
                                // CANCEL.
                                if(cancelPending) {
                                    timerHandler.sendEmptyMessageDelayed(4, 300);
                                    if (startX != 0) {
                                        startX = 0;
                                        collapseFloatingIcon();
                                    }
                                }
                                if(!recording) {
                                    if(presenter != null) {
                                        presenter.setEnabled(false);
                                    }
                                }
                                avatarView.setVisibility(View.GONE);
                            }
                            break;
                            default:
                                break;
                        }

                        // The detector sees each event after the switch above has updated the
                        // flags. Returning true for every event, including ACTION_DOWN, keeps the
                        // MOVE and UP events coming to this view.
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            } else {
                Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }
        }

        // This floating copy of the record button, 88dp square, is added to the window's decor
        // view so it can be drawn over the whole screen. It stays hidden until a long press and is
        // hidden again on UP or CANCEL.
        avatarView = new ImageView(getContext());
        avatarView.setImageResource(R.drawable.chat_action_record);
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawableBackground = getResources().getDrawable(R.drawable.blue_circle_bg);
        drawableBackground.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
        avatarView.setBackgroundDrawable(drawableBackground);

        avatarView.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());

        ViewGroup mWindowManager = (ViewGroup) getActivity().getWindow().getDecorView();
        mWindowManager.addView(avatarView, NavigationUtils.dpToPx(getActivity(), 88), NavigationUtils.dpToPx(getActivity(), 88));
        avatarView.setVisibility(View.GONE);
    }

    private void forwardTodo(Object model) {
        TodoDetailFragment.OnTodoActionListener helper = conversationHelper;
        if(helper != null) {
            helper.forwardTodo((TodoItem) model, true);
        }
    }

    private boolean isWithinTimeLimit(Feed feed, int hours) {
        // A limit of -1 means no time limit.
        if (hours == -1) return true;
        long ms = System.currentTimeMillis() - feed.getCreatedTime();
        return ms <= hours;
    }

    private void showDeleteReplyDialog(Feed feed, String tag) {
        if (feed == null) return;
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
        builder.setExtras(args);
        super.showDialog(builder.create(), tag);
    }

    /**
     * This opens the first usable entity in the reference: a page that is not deleted, or a
     * document. Deleted pages are skipped. A missing, deleted or empty reference opens nothing.
     */
    private void openFeedAttachment(Feed feed, PageType type) {
        if (feed == null) {
            return;
        }
        List<BaseEntity> items;
        TodoReference refObj = feed.getReference();
        if (refObj == null || refObj.isDeleted()
                || (items = refObj.getObjects()) == null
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
                openDocumentViewer(feed, type, (Document2) resource);
                break;
            }
        }
    }

    private void initInputView(final View root, final Bundle args) {
        inputLayout = root.findViewById(R.id.layour_et_input);

        messageInput = root.findViewById(R.id.et_input);
        // Mention suggestions are attached only when mentions are enabled. The auto-mention
        // callback below still records any mention into sessionInfo.
        if(!presenter.isMentionDisabled()) {
            messageInput.setAdapter(sessionInfo);
        }
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence mention) {
                if (null != sessionInfo) {
                    sessionInfo.addMention(mention.toString());
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasInput = !TextUtils.isEmpty(s);

                if(brandingButton != null) {
                    // The branding button shows when there is text and no feed is being edited. It
                    // also shows whenever the voice button is off, except in the classic layout
                    // when files can still be added.
                    boolean showBrandingButton = ((hasInput && currentFeed == null)
                                                    || (!isVoiceEnabled() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                                                    || (!isVoiceEnabled() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));

                    brandingButton.setVisibility(showBrandingButton?View.VISIBLE:View.GONE);

                    RelativeLayout.LayoutParams actionButtonsParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // When the voice button is visible (no text, not editing, voice enabled), 44dp
                    // is reserved for it. The space is on the left in the classic layout and on
                    // the right otherwise.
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
                    // The attach button hides while typing or while a feed is being edited.
                    attachButton.setVisibility((currentFeed != null || hasInput) ? View.GONE : View.VISIBLE);
                }

                // This throttles the call to at most once per 4000 ms of typing. Because
                // editTimestamp starts at 0, the first keystroke always triggers it.
                long now = System.currentTimeMillis();
                if (now - 4000L > editTimestamp) {
                    editTimestamp = now;
                    if (presenter != null) {
                        presenter.hideProgress2();
                    }
                }
                // The mention list is refreshed once when an '@' first appears. It is refreshed
                // again only after the input has been emptied, which resets hasShownMention.
                if (!hasShownMention) {
                    if (s.toString().contains("@") && null != presenter) {
                        hasShownMention = true;
                        presenter.refreshList();
                    }
                }
                if (dateView != null) {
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
        // Returning false lets the default long-click handling, such as text selection, run after
        // the soft keyboard is shown.
        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                NavigationUtils.showSoftInput(messageInput.getContext(), messageInput);
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDelKeyEvent() {
                // A delete key pressed on an empty input while in mode 0 switches back to chat
                // mode.
                if(inputMode == 0
                        && TextUtils.isEmpty(messageInput.getText().toString())) {
                    setModeChat();
                }
            }
        });

        // With no arguments the toolbar state is treated as false.
        if(args != null) {
            boolean toolbarLayout = args.getBoolean("ToolbarState");
            initAddFileButton(root, toolbarLayout);
        } else {
            initAddFileButton(root, false);
        }
    }
}
