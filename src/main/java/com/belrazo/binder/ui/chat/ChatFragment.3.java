package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.core.binderdetail.BinderDetailFragment;
import com.belrazo.binder.fileimport.AddFileFragment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.files.sign.SignFileListFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.FileActionHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FeedItemVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.RecordTimer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapter.ChatFeedListener,
        View.OnTouchListener,
        FlowController.FlowListener,
        EmojiconGridFragment.OnEmojiconClickListener,
        EmojiconPagerFragment.OnBackspaceListener {
    private TextView subtitleView;
    private View attachHintView;
    private RecordTimer inputBar;
    private View overlayView;
    private View pendingDocsView;
    private ImageView closeTransactionButton;
    private ImageButton closeButton;
    private ImageView avatarView;

    private BrandingImageButton brandingButton;

    private AlphaAnimation blinkAnimation;
    private TextView titleView2;
    private ImageView avatarView2;
    private CheckableImageButton emojiButton;
    private LinearLayout attachPanel2;
    private LinearLayout inputLayout;
    private BrandingImageButton attachButton;
    private RelativeLayout contentLayout;
    private AddFileFragment buttonsFragment;
    private FlowController flowController;

    private EmojiconAutoMentionedTextView messageInput;

    // unread indicator
    private LinearLayout mentionLayout;
    private TextView counterView;

    ChatFeedAdapter chatAdapter;
    ListView messageList;

    private DecoratedFeed selectedItem = null;
    private Document2 pendingFile = null;
    private BinderPage activeTodo = null;
    private Feed currentFeed = null;
    private String currentText = null;
    private boolean recording;
    private DecoratedFeed pendingItem;
    private boolean cancelPending;
    private boolean pendingScroll = false;
    // 0: to-do, 1: silent message, 2: chat message
    private int inputMode = 2;
    private float scrollStartX = 0;
    private float lastVelocity = 0;
    /**
     * Reused by every positioning call to avoid allocating a new array for each layout pass.
     */
    private int[] locationBuf = new int[2];
    private int horizontalPadding = 0;
    /**
     * Used as the unread count when the adapter reports a negative count.
     */
    private int pendingCount = 0;
    private boolean isFirstLoad = false;
    /**
     * False when no presenter is attached yet.
     */
    private boolean isPresenterActive() {
        if (mPresenter != null) {
            return mPresenter.isReady();
        }
        return false;
    }

    private boolean discarding = false;

    /**
     * Resets every recording-related flag and stops the timer, so the handler's queued ticks stop
     * rescheduling.
     */
    private void discardRecording() {
        Log.d("chat_fragment", "discardRecording");
        AudioRecorder.getInstance().stopRecording(true);
        // The soft input is toggled off only when no flow is active, to leave a running flow's
        // input as it is.
        if (flowController != null && !flowController.isActive()) {
            KeyboardUtils.toggleSoftInput(false, getActivity());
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
        // A no-op unless an existing message is being edited, so the input text survives calls
        // made outside editing.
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
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // The check below reads the permission state at call time, not the result of the request
        // just started, so the first call can return false while the prompt is still open.
        mPermissionHelper.requestPermissionByCode(activity, 20190, null);
        boolean ret = PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO);
        return ret;
    }

    /**
     * Returns null when there are no arguments or the wrapped value unwraps to null.
     */
    private String getBinderId() {
        String ret = null;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return ret;
        }
        Parcelable parcelable = bundle.getParcelable("UserBinderVO");
        ChannelVo vo = Parcels.unwrap(parcelable);
        if (vo != null) {
            UserBinder ub = vo.toEntity();
            ret = ub.getBoardId();
        }
        return ret;
    }

    /**
     * Reads the same argument as getBinderId but returns the whole entity.
     */
    private UserBinder getUserBinder() {
        UserBinder ret = null;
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

    private ChatConfig chatConfig;
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout ret = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            ret = chatConfig.getInputLayout();
        }
        return ret;
    }

    /**
     * A missing config allows adding files, but the presenter must still exist and be visible.
     */
    private boolean canAddFile() {
        boolean ret = true;
        if (chatConfig != null) {
            ret = chatConfig.isAddFileEnabled();
        }

        return mPresenter != null && mPresenter.isVisible() && ret;
    }

    private boolean isVoiceEnabled() {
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
        if (flowController == null) {
            flowController = new FlowController(this);
        }
    }

    private boolean isDefaultLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    /**
     * The selected state of the attach button drives the input layout, and the checked state of
     * the emoji button drives the second panel; opening one closes the other.
     */
    private void toggleEmojiPanel() {
        if (inputLayout == null || attachButton == null) {
            return;
        }
        // messageInput is used without a null check, so this must only run after the views are
        // bound.
        NavigationUtils.hideKeyboard(messageInput.getContext(), messageInput);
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
        if (attachPanel2 == null || emojiButton == null) {
            return;
        }
        // pull up
        if (emojiButton.isChecked()) {
            NavigationUtils.hideKeyboard(messageInput.getContext(), messageInput);
            messageInput.requestFocus();
            attachPanel2.setVisibility(View.VISIBLE);

            // hide the sectioned panel if we have it
            if (inputLayout != null && attachButton != null && attachButton.isSelected()) {
                attachButton.setSelected(false);
                inputLayout.setVisibility(View.GONE);
            }
        } else {
            // Closing this panel brings the keyboard back, while closing the input layout in the
            // other toggle leaves it hidden.
            NavigationUtils.showKeyboard(messageInput.getContext(), messageInput);
            attachPanel2.setVisibility(View.GONE);
        }
    }

    /**
     * set the feed item click mode
     */
    private void setAdapterModeChat() {
        if (chatAdapter != null) {
            chatAdapter.setMode(ChatAdapter.Mode.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set the feed item click mode
     */
    private void setAdapterModeNone() {
        if (chatAdapter != null) {
            chatAdapter.setMode(ChatAdapter.Mode.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void preStartRecording() {
        Log.d("chat_fragment", "preStartRecording");
        AudioRecorder.getInstance().createOutputFile();
        String path = AudioRecorder.getInstance().getFilePath();
        if (path == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        setHintVisible(true);
        if (mPresenter != null) {
            // The path may be null here; it is logged and still handed to the presenter.
            mPresenter.onFeedRemoved(path);
        }
    }

    private void hideKeyboard() {
        messageInput.clearFocus();
        // hide the keyboard
        NavigationUtils.hideKeyboard((Context) getActivity(), (View) messageInput);
    }

    /**
     * draft handler
     */
    private void restoreDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        // Drafts are keyed per binder, for example "C_" followed by the board id.
        String key = String.format("C_%s", binderId);
        String text = DraftStore.get(key, null);
        if (messageInput != null && !TextUtils.isEmpty(text)) {
            messageInput.setText(text);
        }
        // The draft is removed after it is read, so each saved draft is restored at most once.
        DraftStore.remove(key);
    }

    private void saveDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        // No draft is saved while an existing message is being edited, or when the input is empty,
        // so an empty input never overwrites a stored draft.
        if (messageInput != null && !TextUtils.isEmpty(messageInput.getText()) && currentFeed == null) {
            String key = String.format("C_%s", binderId);
            DraftStore.put(key, messageInput.getText().toString());
        }
    }

    private void positionFloatingIcon() {
        closeButton.getLocationInWindow(locationBuf);
        // Both centers are in window coordinates. For example, a button at x=100 with width 40 has
        // center 120; with an avatar 60 wide, translationX becomes 90.
        int centerX = locationBuf[0] + closeButton.getWidth() / 2;
        int centerY = locationBuf[1] + closeButton.getHeight() / 2;

        float distX = centerX - (avatarView.getWidth() / 2.0f);
        float distY = centerY - (avatarView.getHeight() / 2.0f);

        avatarView.setTranslationX(distX);
        avatarView.setTranslationY(distY);
    }

    private void openFilesFragment() {
        NavigationUtils.startActivity(getContext(),
                ActivityLauncher.forRequest(8),
                SignFileListFragment.class,
                getArguments());
    }

    private void openSecondaryFragment() {
        NavigationUtils.startActivity(getContext(),
                ActivityLauncher.forRequest(8),
                ChatSecondaryFragment.class,
                getArguments());
    }

    private void startBlinkAnimation() {
        // Fades fully out and back in every 500 ms until it is cancelled when recording stops or
        // is discarded.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        avatarView2.startAnimation(blinkAnimation);
    }

    private void openBinderDetail() {
        Bundle bundle = new Bundle();
        // The id may be null when the arguments lack the binder wrapper; it is passed on
        // unchanged.
        String binderId = getBinderId();
        bundle.putString("binderId", binderId);
        NavigationUtils.startActivity(getContext(),
                ActivityLauncher.forRequest(8),
                BinderDetailFragment.class,
                bundle);
    }

    private long recordingTime = 0;
    private boolean holding = false;

    private boolean hasRecorded = false;
    private int retries = 0;

    private Feed pendingFeed = null;

    private void stopRecording() {
        Log.d("chat_fragment", "stopRecording");
        // The recorder must be stopped before the upload step reads its file path and duration;
        // the recording flag is cleared first so the timer stops rescheduling.
        AudioRecorder.getInstance().stopRecording(false);
        if (flowController != null && !flowController.isActive()) {
            KeyboardUtils.toggleSoftInput(false, getActivity());
        }
        recording = false;

        uploadRecording2();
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
        if (flowController != null) {
            flowController.finish();
        }
        KeyboardUtils.toggleSoftInput(false, getActivity());
    }

    /**
     * Only modes 0, 1 and 2 change the hint; any other value leaves the input as it is.
     */
    private void updateHintForMode() {
        if (inputMode == 0) {
            // to-do item
            if (messageInput != null) {
                messageInput.setHint(R.string.Add_a_To_Do_item_);
                messageInput.setCompoundDrawablesWithIntrinsicBounds(
                        AppResources.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                messageInput.setCompoundDrawablePadding(NavigationUtils.dipToPixel(getActivity(), 4.0f));
            }
        } else if (inputMode == 1) {
            // silent message
            if (messageInput != null) {
                messageInput.setHint(R.string.Send_a_silent_message_);
                messageInput.setCompoundDrawablesWithIntrinsicBounds(
                        AppResources.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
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
        // With no presenter the indicator is still updated; only an explicit refusal from the
        // presenter skips it.
        if (mPresenter != null && !mPresenter.shouldShowUnreadIndicator()) {
            return;
        }
        if (messageList != null && mentionLayout != null && chatAdapter != null) {
            int position = chatAdapter.getFirstUnreadPosition();
            // If the first unread message is already on screen, the jump indicator is hidden
            // whatever the count is.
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
                    // The count is kept as the view tag so click handling can read it without
                    // parsing the text.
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
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment, which must have one.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // recording timer tick
                    long now = System.currentTimeMillis();
                    // The start time is taken from the first tick rather than from when recording
                    // began, so the measured time lags real time by up to one tick interval.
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
                            subtitleView.setText(i.a.b.b.l.a_2.b(time, "m:ss"));
                        }
                        // Rescheduling happens only while recording, so clearing the recording
                        // flag ends the tick chain without removing queued messages.
                        sendMessageDelayed(obtainMessage(0), 200);
                    }
                }
                break;
                case 2: {
                    // The presenter is used without a null check, so this message must not be
                    // handled after the presenter is gone.
                    mPresenter.setMuted(true);
                }
                break;
                case 3: {
                    // Drops any other queued copies of this message so a burst of requests resets
                    // the state only once.
                    removeMessages(3);
                    cancelPending = pendingScroll = false;
                    discarding = false;
                    if (!cancelPending && !pendingScroll) {
                        setTimerRunning(false);
                    }
                }
                break;
                case 4: {
                    // Drops any other queued copies so a burst of requests acts once; while a
                    // scroll is pending the message is ignored and nothing resets.
                    removeMessages(4);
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

    private void uploadRecording2() {
        final String path = AudioRecorder.getInstance().getFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Without a pending feed item or an attached activity, the recording is neither sent nor
        // discarded.
        if (pendingItem != null && getActivity() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            long duration = 0;
            try {
                fis = new FileInputStream(path);
                retriever.setDataSource(fis.getFD());
                String meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A blank duration leaves the value at 0, which falls below the one-second
                // threshold and discards the recording.
                if (!i.a.b.b.g_2.a((CharSequence) meta)) {
                    duration = Long.parseLong(meta);
                }
            } catch (Throwable t) {
                Log.e("chat_fragment", "uploadRecording()", t);
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                retriever.release();
            }

            // whole seconds only: recordings shorter than one second are discarded
            if ((duration / 1000) > 0.8) {
                if (mPresenter != null) {
                    mPresenter.onMessageSent(pendingItem.getFeed(), path, duration, getActivity().getString(R.string.Audio));
                }
                updateFeedItem(pendingItem, FeedItemVO.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    public void handleOpenInBinder() {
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
                UserBinder binder = null;
                Bundle bundle = getArguments();
                // The extra is removed after use so a later permission grant does not open the
                // same binder again; the arguments bundle is assumed to be non-null here.
                if (bundle.containsKey("extra_open_in_binder")) {
                    ChannelVo vo = Parcels.unwrap(bundle.getParcelable("extra_open_in_binder"));
                    binder = vo.toEntity();
                    bundle.remove("extra_open_in_binder");
                }
                if (mPresenter != null && binder != null) {
                    mPresenter.onMessageEdited(binder);
                }
            }
        });
    }

    public boolean consumeBackPress() {
        // Collapsing goes through performClick so the button's normal click handling hides the
        // panel; true is returned only when a panel was actually closed.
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
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (selectedItem != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) mPresenter, selectedItem.getFeed(), new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String principalWidId, BinderFile binderFile) {
                            if (mPresenter != null) {
                                mPresenter.onUserUpdated(principalWidId, binderFile);
                            }
                            selectedItem = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (mPresenter != null) {
                                mPresenter.onParticipantsChanged(feedId, selectedPages, addToTransaction);
                            }
                            selectedItem = null;
                        }
                    });
                } else if (pendingFile != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) mPresenter, pendingFile, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String principalWidId, BinderFile binderFile) {
                            if (mPresenter != null) {
                                mPresenter.onUserUpdated(principalWidId, binderFile);
                            }
                            pendingFile = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (mPresenter != null) {
                                mPresenter.onParticipantsChanged(feedId, selectedPages, addToTransaction);
                            }
                            pendingFile = null;
                        }
                    });
                } else if (activeTodo != null) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) mPresenter, activeTodo, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String feedId, BinderFile binderFile) {
                            if (mPresenter != null) {
                                mPresenter.onUserUpdated(feedId, binderFile);
                            }
                            activeTodo = null;
                        }

                        @Override
                        public void onFilesSelected(String feedId, List<BinderPage> selectedPages, boolean addToTransaction) {
                            if (mPresenter != null) {
                                mPresenter.onParticipantsChanged(feedId, selectedPages, addToTransaction);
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
        inputMode = 2;
        updateHintForMode();
    }

    public void setModeTodo() {
        inputMode = 0;
        updateHintForMode();
    }

    /**
     * Only flips the selected state; the panels change when the toggle methods read that state.
     */
    public void toggleEmojiButton() {
        if (attachButton != null) {
            boolean selected = !attachButton.isSelected();
            attachButton.setSelected(selected);
        }
    }
}
