package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.core.deeplink.DeepLinkManager;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatAdapter.ChatFeedListener, View.OnTouchListener, FlowController.FlowListener,
        EmojiconGridFragment.OnEmojiconClickListener, EmojiconPagerFragment.OnEmojiconPagerListener {

    /**
     * onTouch uses this value as a movement threshold in pixels.
     */
    private static int INITIAL_PAGE_SIZE = 20;
    ListView messageList;
    ChatFeedAdapter chatAdapter;
    private TextView subtitleView;
    private TextView titleView;
    private View emptyView;
    private EmojiconAutoMentionedTextView messageInput;
    private ParticipantListAdapter sessionInfo;
    private boolean recording;
    private View anchorView;
    private LinearLayout inputLayout;
    private BrandingImageButton attachButton;
    private LinearLayout attachPanel2;
    private CheckableImageButton emojiButton;
    private ImageButton imageButton;
    private int chatOption = 2;
    private ImageView avatarView2;
    private ImageView closeTransactionButton;
    private AlertDialogFragment commonDialog;
    /**
     * Keyed by BoardUser; emptied in onDestroy.
     */
    private Map<BoardUser, Long> messageTimestamps = new HashMap<>();

    private FlowController flowController;

    private RelativeLayout contentLayout;
    private float downX;
    private float downY;
    private boolean isScrolling;
    private BrandingImageButton brandingButton;

    private Feed currentFeed = null;
    private String currentText = null;
    private int horizontalPadding = 0;
    private int pendingCount = 0;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private Feed pendingFeed = null;
    private Handler handler;

    @Override
    public void refreshTitle() {
        if (messageList != null && chatAdapter != null) {
            messageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public boolean isShowingDialog() {
        if (messageList != null && chatAdapter != null) {
            int count = messageList.getChildCount();
            // An empty list, and a missing list or adapter, also report true.
            if (count <= 0) {
                return true;
            }
            View lastView = messageList.getChildAt(count - 1);
            // The list counts as at its top when its last attached child is the load-more footer
            // inflated in onCreateView.
            return lastView == anchorView;
        }
        return true;
    }

    @Override
    public void showNoNetwork() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    @Override
    public void clearFeeds() {
        MessageUtils.showMessage(BinderSdkManager.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // A dialog tagged "descriptionEditor" can survive recreation. Its listener is pointed at
        // the presenter created in onCreate.
        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (fragment instanceof EditTextDialogFragment) {
            EditTextDialogFragment editFrag = (EditTextDialogFragment) fragment;
            editFrag.setListener(this.presenter);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_cancel) {
            clearEditing();
        } else if (id == R.id.tv_save) {
            String newText = messageInput.getText().toString();
            // Input made only of spaces and newlines is not sent, and editing stays open. Tabs and
            // other whitespace still count as content.
            if (!TextUtils.isEmpty(newText) && !TextUtils.isEmpty(newText.replaceAll(" ", "").replaceAll("\n", ""))) {
                // When this check on the new and previous text holds, editing closes without
                // sending anything.
                if (messageInput != null && i.a.b.b.g_2.a(newText, currentText)) {
                    clearEditing();
                    return;
                }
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
            // Tapping the input closes whichever of the emoji panel or the attach panel is open.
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
                this.presenter.onFeedArchived(post);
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
                this.presenter.onFeedSelected(post);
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
                this.presenter.setFeedFlag(post, false);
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
                this.presenter.setFeedFlag(post, false);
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
                this.presenter.onFeedPinned(post);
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
                this.presenter.onFeedClosed(post);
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
                this.presenter.onFeedMoved(post);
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
                this.presenter.onFeedUnread(post);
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
                this.presenter.onFeedMuted(post);
            }
            return;
        }
        // This dialog carries a wrapped FolderVo under "BinderFeedVO" instead of separate ids.
        if ("tag_delete_position_comment".equals(tag)) {
            if (this.presenter != null) {
                Bundle bundle = dialog.getArguments();
                Parcelable parcelable = bundle.getParcelable("BinderFeedVO");
                FolderVo folderVo = Parcels.unwrap(parcelable);
                this.presenter.onFeedClosed(folderVo.toBinderFeed());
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
            Presenter localPresenter = this.presenter;
            if (localPresenter != null) {
                this.presenter.onFeedStarred(post);
            }
            return;
        }
        // The presenter call is deferred until permission request 20190 is granted. Because the
        // callback runs later, the presenter is rechecked inside it. Without a permission helper
        // the dialog has no effect.
        if ("dial_missed_call_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            final String todoId = bundle.getString("itemId");
            String binderId = bundle.getString("objectId");
            final BoardUser member = new BoardUser();
            member.setObjectId(binderId);
            member.setId(todoId);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermissionByCode(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (presenter != null) {
                            presenter.onFeedRead(member);
                        }
                    }
                });
            }
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 1 items also go through the secondary handler, but the superclass result is still
        // returned.
        if (item.getGroupId() == 1) {
            onContextItemSelected2(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);

        // The "UserBinderVO" argument is required, since the presenter is initialised from it.
        ChannelVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));

        presenter = new ChatPresenter2(); // create the presenter
        presenter.initialize(vo.toUserBinder());

        EventBusHolder.getBus().register(this);

        // chatOption defaults to 2 and is restored under the same key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            this.chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            this.chatOption = 2;
        }

        sessionInfo = new ParticipantListAdapter<>(this.getActivity(), new ArrayList<>());

        // When no controller is registered for this binder, chatConfig stays null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Only one start position applies. A passed feed wins and jumps to its sequence with no
        // sequence type. Otherwise both sequence keys must be present. Failing both, the unread
        // count is used.
        if (getArguments().containsKey("BinderFeedVO")) {
            pendingFeed = ((FolderVo) Parcels.unwrap(getArguments().getParcelable("BinderFeedVO"))).toBinderFeed();
            presenter.onTimeChanged(null, Long.valueOf(pendingFeed.getSequence()));
        } else if (getArguments().containsKey("sequence_type") && getArguments().containsKey("entity_sequence")) {
            String sequence_t = getArguments().getString("sequence_type");
            long entity_sequence = getArguments().getLong("entity_sequence");
            presenter.onTimeChanged(sequence_t, Long.valueOf(entity_sequence));
        } else {
            pendingCount = getUserBinder().getUnreadFeedCount();
        }

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // The footer is inflated without a parent, so it stays detached until the list adds it.
        // isShowingDialog compares against this same instance.
        anchorView = inflater.inflate(R.layout.mx_chat_load_more, (ViewGroup) null);
        emptyView = anchorView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The bus is unregistered first so no events reach a fragment whose adapter and flow
        // controller are already gone.
        EventBusHolder.getBus().unregister(this);
        if (this.chatAdapter != null) {
            // The adapter is reset, cleaned up and released before the reference is dropped.
            ViewInjector.reset(this.chatAdapter);
            this.chatAdapter.cleanup();
            this.chatAdapter.release();
            this.chatAdapter = null;
        }
        this.pendingFeed = null;

        DeepLinkManager.getInstance().clear();

        if (this.flowController != null) {
            this.flowController.destroy();
            this.flowController = null;
        }
        // Pending handler messages and the timestamp map are cleared while holding the fragment's
        // own monitor.
        synchronized (this) {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
            if (messageTimestamps != null) {
                messageTimestamps.clear();
            }
        }

        this.commonDialog = null;

        // The superclass is destroyed last, after all local teardown.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before the view hierarchy is torn down.
        if (presenter != null) {
            this.presenter.showEmptyState();
        }
        super.onDestroyView();
        // Only timer message 2 is removed here. Message 0 belongs to recording and is removed in
        // onPause.
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
        }
        saveDraft();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input && hasFocus) {
            // Selecting the last row is posted so it runs after the focus change has been handled.
            // The adapter is checked again inside because onDestroy may null it before the
            // runnable runs.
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
        // Leaving the screen ends an active flow and discards an in-progress recording.
        if (flowController != null && flowController.isActive()) {
            finishFlow();
        }
        if (recording) {
            discardRecording();
            // The recording timer message is removed after the discard so it cannot fire for a
            // recording that no longer exists.
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleEmojiPanel();
        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Toolbar state is saved only once the attach button exists.
        if (this.attachButton != null) {
            outState.putBoolean("ToolbarState", this.attachButton.isSelected());
        }

        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View targetView, MotionEvent ev) {
        // Action 0 is ACTION_DOWN. It starts a new gesture, so the scroll flag is cleared and the
        // origin is recorded.
        if (ev.getAction() == 0) {
            this.isScrolling = false;
            this.downX = ev.getX();
            this.downY = ev.getY();
        }
        // Action 2 is ACTION_MOVE. A move counts as scrolling once the finger has travelled more
        // than INITIAL_PAGE_SIZE pixels on either axis from the down point. For example, a down at
        // (100,100) and a move to (115,125) give dy = 25 > 20, so scrolling is set.
        if (ev.getAction() == 2 && !this.isScrolling && (Math.abs(ev.getX() - this.downX) > INITIAL_PAGE_SIZE || Math.abs(ev.getY() - this.downY) > INITIAL_PAGE_SIZE)) {
            this.isScrolling = true;
        }


        // Action 1 is ACTION_UP, which ends the gesture.
        if (ev.getAction() == 1) {
            this.isScrolling = false;
        }

        // The flag is only tracked here. Consuming the event is left to the view's own handler.
        return targetView.onTouchEvent(ev);
    }

}
