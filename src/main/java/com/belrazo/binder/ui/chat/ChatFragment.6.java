package com.belrazo.binder.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.fileimport.AddFileFragment;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

/**
 * Chat screen that shows the feed list and the input bar in text, voice, attach and emoji modes,
 * and passes user actions to the ChatPresenter.
 */
public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatAdapter.ChatFeedListener,
        View.OnTouchListener, FlowController.FlowListener, EmojiconGridFragment.OnEmojiconClickListener,
        EmojiconPagerFragment.OnBackspaceListener {
    private Handler handler;
    /**
     * Input mode selects the send action. It starts at 2 and is reset to 2 after every send.
     */
    private int inputMode = 2;
    private long editTimestamp = 0;
    private LinearLayout attachPanel2;
    private Button sendButton;
    private ImageButton closeButton;
    private BrandingImageButton attachButton;
    private BrandingImageButton brandingButton;
    private LinearLayout bottomLayout;
    private RelativeLayout overlayLayout;
    private CheckableImageButton emojiButton;

    private ImageView avatarView;
    ListView messageList;
    ChatFeedAdapter chatAdapter;
    private LinearLayout inputLayout;
    private AddFileFragment buttonsFragment;
    private ChatControllerImpl chatController;
    private boolean recording;
    private EmojiconPagerFragment emojiFragment;
    private EmojiconAutoMentionedTextView messageInput;
    private TextView titleView;
    private View pendingDocsView;
    private SwipeRefreshLayout refreshLayout;
    private TextView subtitleView;
    private ParticipantListAdapter sessionInfo;

    private RelativeLayout contentLayout;
    private Feed currentFeed = null;
    private TextView titleView2;
    private ImageView avatarView2;
    private FlexibleRichTextView messageTextView;
    private AlertDialogFragment commonDialog;
    private float downY;
    private float lastVelocity = 0;
    private View anchorView;
    private ChatConfig chatConfig;
    private View chatControlLayout;
    private FlexibleRichTextView pendingInvitesText;
    private View footerView;
    private View attachPanel;
    private int horizontalPadding = 0;

    private View emptyView;

    private boolean pendingScroll = false;
    private boolean discarding = false;
    private boolean holding = false;
    private Feed pendingFeed = null;
    private boolean hasRecorded = false;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    @Override
    public void setListItems(List<Feed> items) {
        refreshLayout.setRefreshing(false);

        // If no binder is available, the adapter keeps its old feeds but is still refreshed.
        if (chatAdapter != null) {
            UserBoard binder = getUserBinder();
            if (binder != null) {
                chatAdapter.setFeeds(items, binder.getAccessedTime());
            }
            chatAdapter.notifyDataSetChanged();
        }
        // The unread indicator is updated a second later, after the list has laid out the new
        // items.
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);
        // A pending feed takes priority. The title refresh after a recording waits until no feed
        // is pending.
        if (pendingFeed != null) {
            setFeedFlag(pendingFeed, false);
        } else if (hasRecorded) {
            refreshTitle();
            hasRecorded = false;
        }
        handleOpenInBinder();
    }

    private void showShareTips(View anchorView) {
        try {
            View bubble = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubbleView = (FteBubble) bubble.findViewById(R.id.bubble_layout);
            final com.cpiz.android.bubbleview.a_2 window = new com.cpiz.android.bubbleview.a_2(bubble, bubbleView);
            window.a(true);
            window.b(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the bubble stores false under this key, which records the tip as
                    // already seen.
                    PreferenceUtils.saveBoolean(BinderSdkManager.getAppContext(), "sharing_content_tips", false);
                }
            });
            final com.cpiz.android.bubbleview.c_2 pos = new com.cpiz.android.bubbleview.c_2(2, 1);
            // Offsets move the bubble 15 dp left and 30 dp up from the anchor.
            int x = - NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 15);
            int y = - NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 30);
            window.a(anchorView, pos, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToPosition2(int position) {
        if (position < 0) {
            return;
        }
        // The listener is registered before the data change is announced, so the scroll runs after
        // the list has re-laid out with the new rows rather than against stale positions.
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, position));
        chatAdapter.notifyDataSetChanged();
    }

    private void setVoiceMode(boolean isClicked) {
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (closeButton == null) {
            return;
        }
        if (!isClicked) {
            holding = false;
            if (isDefaultLayout()) {
                bottomLayout.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(3);
                setInputState(101);
            } else {
                footerView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                closeButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // Recording is refused while a meeting holds the audio connection. The discarding flag
            // is cleared so a later press does not start the delayed timer message.
            if (MeetManager.isMeetInProgress() && MeetManager.getInstance().isAudioConnected()) {
                MXAlertDialog.showAlert(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                discarding = false;
                return;
            }
            holding = true;
            if (isDefaultLayout()) {
                bottomLayout.setVisibility(View.INVISIBLE);
                setInputState(102);
                // Message 3 is queued for 3000 ms only when discarding. Leaving voice mode in the
                // default layout removes it again.
                if (discarding) {
                    timerHandler.sendEmptyMessageDelayed(3, 3000L);
                }
            } else {
                footerView.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                closeButton.setImageResource(R.drawable.keyboard_emoji);
            }
            // An open emoji panel is closed through its own button so the checked state and panel
            // stay in sync.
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
            // The filter runs before mentions are extracted, so mentions are taken from the
            // filtered text.
            text = chatController.getChatMessageFilter().filter(text);
        }

        if (presenter != null) {
            // Pass the text to the presenter.
            if (isFeedEditing) {
                // This branch reads currentFeed without a null check, so editing mode relies on
                // currentFeed having been set. The feed type picks a reply, tag, members-added or
                // plain comment call.
                switch (currentFeed.getFeedType()) {
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        ((ChatPresenter) presenter).onFeedReplied(currentFeed, text,
                                MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                        break;
                    case 260:
                        ((ChatPresenter) presenter).onFeedTagged(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                        break;
                    case 605:
                        ((ChatPresenter) presenter).onFeedMembersAdded(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                        break;
                    default:
                        ((ChatPresenter) presenter).onFeedCommented(currentFeed, text, MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                }
            } else {
                // Only modes 0, 1 and 2 send anything. Any other mode drops the text but still
                // clears the input below.
                switch (inputMode) {
                    case 0:
                        ((ChatPresenter) presenter).onRecipientsChanged(text, MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                        break;
                    case 1:
                    case 2:
                        ((ChatPresenter) presenter).onFileShared(text, null, 0L, null,
                                MentionUtils.extractMentions(text, sessionInfo.getParticipants()));
                        break;
                }
                setTypingState(false);
            }
        }

        if (messageInput != null) {
            messageInput.setText("");
        }

        // Mode 2 matches the field's initial value, so every send leaves the input in its default
        // mode with no edit timestamp.
        inputMode = 2;
        updateHintForMode();
        editTimestamp = 0;

        // Posted so the selection happens after the adapter has taken the new item. With an empty
        // adapter the index is -1.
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
        if (showPanel) {
            // Voice mode is switched off before the attach panel appears, so the two never show
            // together.
            setVoiceMode(false);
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
            // The 44 dp margin keeps the input clear of the button area. It goes on the right in
            // the default style and on the left otherwise.
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, NavigationUtils.dpToPx(getActivity(), 44), 0);
            } else {
                params.setMargins(NavigationUtils.dpToPx(getActivity(), 44), 0, 0, 0);
            }
            bottomLayout.setLayoutParams(params);
        }
    }

    private void setTypingState(boolean state) {
        if (presenter != null) {
            ((ChatPresenter) presenter).setRefreshing(state);
        }
    }

    private void setHintVisible(boolean visible) {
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
        openFileAttachment(feed, PageType.RECORDING_PAGE);
    }

    private void openAttachment(Feed feed) {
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
        // A local path is preferred over the remote URL. The URL is used only when no local path
        // is recorded.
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
        // Type 40 opens as audio, and 30 and 70 as video. Other types open nothing, but the flow
        // has already been finished.
        switch (page.getPageType()) {
            case 40:
                NavigationUtils.openAudio(BinderSdkManager.getAppContext(), uri);
                break;
            case 30:
            case 70:
                NavigationUtils.openVideo(BinderSdkManager.getAppContext(), uri);
                break;
        }
    }

    private void mentionUser(Feed feed) {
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
            // A leading space is added only when the caret is not at the start. For example, a
            // caret at 5 inserts " @Ann ", and a caret at 0 inserts "@Ann ".
            String text = start > 0 ?
                    String.format(" %s ", s) : String.format("%s ", s);
            editable.insert(start, text);
            if (!TextUtils.isEmpty(editable)) {
                Selection.setSelection(editable, editable.length());
            }
            // The 200 ms delay lets the edit settle before focus is taken and the keyboard is
            // shown.
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    NavigationUtils.showKeyboard(messageInput.getContext(), messageInput);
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
        // The feed's object and item ids travel in the dialog arguments so the shared click
        // handler can find the feed. The tag tells the dialog kinds apart.
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        db.setArguments(args);
        // Only this dialog is kept in a field.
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
        super.showDialog(db.build(), "delete_chat_message_dlg");
    }

    private void initButtonsFragment(Bundle args) {
        // A null bundle means a fresh start, so the fragment is created and added. After a restore
        // the child manager has already recreated it, so it is looked up and only the callback,
        // which is not restored, is set again.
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
        // Same create-or-find rule as the buttons fragment, so a restore never adds a second emoji
        // fragment.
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
        super.showDialog(db.build(), "delete_sign_file_dlg");
    }

    /**
     * Tell the presenter to toggle favorite flag of the feed
     */
    private void toggleFavorite(Feed feed) {
        // The feed must be non-null, since its current flag is read to compute the new one.
        if (presenter != null) {
            ((ChatPresenter) presenter).setFeedFavorite(feed, !feed.isFavorite());
        }
    }

    @Override
    public void dismissDialog() {
        if(emptyView != null){
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i("chat_fragment", "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (pendingDocsView != null) {
            pendingDocsView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }
        // A count of zero hides the view and leaves the previous text in place.
        if (messageTextView != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                // The branding color is passed as a hex string. For example, 0xFF3366CC becomes
                // "#ff3366cc", alpha included.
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
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(isAllowRefresh ? View.VISIBLE : View.GONE);
        }
        if (attachButton != null) {
            attachButton.setEnabled(true);
            attachButton.setSelected(false);
        }
        if (inputLayout != null) {
            // The input row is only ever hidden here. A row that is already gone is not brought
            // back when refresh is allowed again.
            if (inputLayout.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(isAllowRefresh ? View.VISIBLE : View.GONE);
            }
        }
        // Editing is cleared when refresh is turned off, so no edit stays half-open on a hidden
        // input.
        if (!isAllowRefresh) {
            clearEditing();
        }
    }

    @Override
    public void showEmpty() {
        attachButton.setSelected(false);
        toggleEmojiPanel();
    }

    @Override
    public void finishActivity() {
        refreshLayout.setRefreshing(false);
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);
        setFeedFlag(pendingFeed, false);
    }

    @Override
    public void showWarning(int pageCount,String filePath) {
        if (presenter != null) {
            if (!((ChatPresenter) presenter).hasPermission(pageCount, filePath)) {
                NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void refreshFeeds() {
        if (chatAdapter != null) {
            // In read-only mode hidden feeds are dropped before the list is redrawn.
            if(presenter.isReadOnly()){
                chatAdapter.removeHiddenFeeds();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackspaceClick(View v) {
        if (messageInput != null) {
            EmojiconPagerFragment.deleteBackward(messageInput);
        }
    }

    private void updateMessage(DecoratedFeed feed) {
        DecoratedFeed row = chatAdapter.findItem(feed);
        // The flow opens only when the adapter still holds a row with the same sequence. Otherwise
        // the keyboard is hidden, unless recording.
        if (row != null && feed != null &&
                TextUtils.equals(row.getFeed().getSequence(), feed.getFeed().getSequence())) {
            openFlow(row);
        } else {
            if (!recording) {
                KeyboardUtils.toggleSoftInput(false, getActivity());
            }
        }
    }

    private boolean hasPlayableFile(Feed feed) {
        if (feed == null) {
            return false;
        }
        int feedType = feed.getFeedType();
        // Type 200 needs at least one non-null typed page. Type 260 needs media with a duration
        // above zero. Every other type returns false.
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
        MentionUtils.updateMembers(sessionInfo, members);
    }

    /**
     * Get a progress bar object from the corresponding feed's view from the ListView, and update the progress bar directly
     */
    public void updateUploadProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (messageList != null && chatAdapter != null) {
            int position = chatAdapter.findItemPosition(feed.getId());
            // Rows scrolled off screen have no view to update. A position outside the visible
            // range, including a not-found result below zero, is skipped.
            if(position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition()) {
                // ListView children exist only for visible rows, so the adapter position is
                // shifted by the first visible position. For example, position 12 with row 10 at
                // the top is child 2.
                View view = messageList.getChildAt(position - messageList.getFirstVisiblePosition());
                ChatAdapter.ChatItemHolder holder = (ChatAdapter.ChatItemHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.progressBar;
                }
            }
        }
        // The row view may have been recycled for another item since it was looked up, so progress
        // is applied only if the bar's tag still holds this exact feed instance.
        if (progressBar != null && ((DecoratedFeed) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getUploadProgress());
        }
    }
}
