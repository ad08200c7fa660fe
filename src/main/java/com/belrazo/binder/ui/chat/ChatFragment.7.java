package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.AttachmentView;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter.ChatFeedListener, View.OnTouchListener, FlowController.FlowListener, EmojiconGridFragment.OnEmojiconClickListener, EmojiconPagerFragment.OnBackspaceListener {

    private static final String TAG = "chat_fragment";

    /**
     * The what code for the seen message that setFeedList sends through handler.
     */
    private static final int FEED_SEEN = 1;
    private LinearLayout composeBar;
    ListView messageList;
    ChatFeedAdapter chatAdapter;
    private SwipeRefreshLayout refreshLayout;

    private EmojiconAutoMentionedTextView messageInput;
    private ImageButton closeButton;
    private RelativeLayout contentLayout;
    private TextView subtitleView;
    private ImageView avatarView2;
    private TextView titleView2;

    private int inputMode = 2;
    private View chatControlLayout;
    private BrandingImageButton brandingButton;
    private LinearLayout inputLayout;
    private BrandingImageButton attachButton;
    private FlowController flowController;
    private BinderPage activeTodo = null;
    private ChatControllerImpl chatController;
    private View anchorView;
    private float lastVelocity = 0;

    private DecoratedFeed pendingItem;
    private boolean cancelPending;
    private boolean pendingScroll = false;
    private boolean isFirstLoad = false;

    private View overlayView;
    private FlexibleRichTextView transactionText;
    private Handler handler;
    private ParticipantListAdapter sessionInfo;
    private ConversationDetailListener conversationHelper;

    @Override
    public void hideDialog() {
        ChatPresenter presenter = this.presenter;
        if (presenter != null) {
            FlagBits fb = presenter.getFilter();
            if(fb != null) {
                // The adapter gets the filter before any visibility changes.
                if (chatAdapter != null) {
                    chatAdapter.setFilter(fb);
                }

                // Only filter bits 7 and 9 decide what shows. Bit 7 controls the input, close
                // button, title and compose bar. Bit 9 together with canAddFile controls the
                // attach button. With neither bit set, the whole control layout is hidden. With no
                // filter, nothing changes.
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
        // The close button's x is clamped to [0, screen width - button width], so it can't leave
        // the screen. With a 1080 px screen and a 120 px button, any target above 960 becomes 960.
        // A positive deltaX moves it left.
        final float endX = closeButton.getX() - deltaX;
        float rightEdge = 0;
        if (endX < rightEdge) {
            rightEdge = 0;
        } else if (endX > NavigationUtils.getScreenSize(getActivity()).width - closeButton.getWidth()) {
            rightEdge = NavigationUtils.getScreenSize(getActivity()).width - closeButton.getWidth();
        } else {
            rightEdge = endX;
        }

        // The content layout moves by deltaY with no clamp.
        final float endX1 = contentLayout.getX() - deltaY;
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), endX1);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(closeButton, "x",
                closeButton.getX(), rightEdge);
        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.playTogether(animX2, animX1);
        // A zero duration applies the new x at once, so the bars follow the touch without lag.
        animSetXY.setDuration(0);
        animSetXY.start();
    }

    private void showAddTodoDialog(final Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.c(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View editView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) editView.findViewById(R.id.editText);
        builder.b(editView);

        builder.c(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationUtils.hideKeyboard(getActivity(), editText);
                String commentText = editText.getText().toString();
                // Blank or whitespace-only text is dropped, as is any text entered when the
                // presenter is gone.
                if (commentText.trim().length() > 0 && presenter != null) {
                    presenter.onMembersInvited(feed, commentText, MentionUtils.parseMentions(commentText, sessionInfo.getParticipants()));
                }
            }
        });

        builder.a(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationUtils.hideKeyboard(getActivity(), editText);
            }
        });
        AlertDialog dialog = builder.a();
        // The keyboard opens together with the dialog, so the user can type right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        final Button b = dialog.b(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts disabled. The watcher below enables it only while the trimmed
        // text is not empty.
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
        if (overlayView != null) {
            overlayView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        // A count of zero or less hides the overlay and leaves the old text in place.
        if (transactionText != null && count > 0) {
            if (count == 1) {
                // The colour is written as "#" plus the ARGB hex from toHexString, so 0xFF2196F3
                // becomes "#ff2196f3".
                transactionText.setText(String.format(getResources().getString(R.string.you_have_one_active_transaction),
                        "#" + Integer.toHexString(ThemeManager.getInstance().getPrimaryColor())));
            } else {
                CharSequence text = String.format(getResources().getString(R.string.you_have_number_active_transaction),
                        "#" + Integer.toHexString(ThemeManager.getInstance().getPrimaryColor()), count);
                transactionText.setText(text);
            }
        }
    }

    public void showDescriptionEditor(final String description) {
        FragmentTransaction ft = getFragmentManager().a();

        Fragment prev = getFragmentManager().a("descriptionEditor");
        if (prev != null) {
            ft.d(prev);
        }
        ft.a((String) null);

        // Create and show the dialog.
        EditTextDialogFragment newFragment = EditTextDialogFragment.newInstance(description);
        newFragment.setListener(presenter);
        newFragment.show(ft, "descriptionEditor");
    }

    @Override
    public void refreshItem(DecoratedFeed item) {
        AttachmentView attachedItem = null;
        // Only a row that is on screen is rebound. A position of -1, for a feed not in the
        // adapter, is below the first visible position and is skipped. Rows off screen get the new
        // data when the adapter binds them again.
        if (messageList != null && chatAdapter != null && item.getFeed() != null) {
            int pos = chatAdapter.findItemPosition(item.getFeed().getId());
            if (pos >= messageList.getFirstVisiblePosition() && pos <= messageList.getLastVisiblePosition()) {
                // getChildAt counts from the first visible row, not from the top of the adapter.
                View view = messageList.getChildAt(pos - messageList.getFirstVisiblePosition());
                ChatAdapter.ChatItemHolder holder = (ChatAdapter.ChatItemHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    attachedItem = holder.attachment;
                }
            }
        }

        // Views are recycled, so the view's tag must still be this exact item before rebinding.
        // Otherwise another feed's row would be overwritten.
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

        TodoItem2 todo = feed.getTodoItem();
        if (todo == null) {
            return;
        }

        BaseEntity binder = todo.getEntity();
        // Only a UserBoard entity with an edit-meet listener opens anything. A null feed or null
        // to-do returns without doing anything.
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
        builder.setCancelButton(R.string.Cancel);
        Bundle args = new Bundle();
        FolderVo vo = new FolderVo();
        vo.applyEntity(binder);
        // The feed is put into the dialog extras as a parceled FolderVo under "BinderFeedVO", so
        // the click callback can rebuild it. Only Delete is wired to this fragment.
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        builder.setExtras(args);
        super.showDialog(builder.create(), "tag_delete_position_comment");
    }

    @Override
    public void onPlayCompleted(DecoratedFeed item) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        updateMessage(item);
    }

    @Override
    public void addFeeds(List<Feed> feeds) {
        if (chatAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {
            // Each listed feed is taken out of the adapter. If the open flow is showing one of
            // them, the flow is finished first. The list is notified once, after the loop.
            for (Feed feed : feeds) {
                if (flowController != null && flowController.contains(feed)) {
                    finishFlow();
                }

                chatAdapter.removeFeed(feed);
            }

            chatAdapter.notifyDataSetChanged();
        }
    }

    private void openFlow(DecoratedFeed feed) {
        // The flow controller is created on first use.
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
        // The callback finds the message again through objectId and itemId. The dialog tag tells
        // this dialog apart from the others this fragment shows.
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());

        builder.setExtras(args);
        super.showDialog(builder.create(), "delete_chat_message_dlg");
    }


    @Override
    public void showErrorMessage(int errActionType, String errMsg) {
        ChatPresenter presenter = this.presenter;
        // The toast is shown only when a presenter exists and hasPermission returns false.
        if (presenter != null && !presenter.hasPermission(errActionType, errMsg)) {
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
        // The profile broadcast goes out only when the presenter is null or canOpen returns false,
        // and the profile page is enabled.
        if (presenter != null && presenter.canOpen(user)) {
            return;
        }

        // Do not enable user profile page, directly return.
        if (!BooleanResourceCache.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
            return;
        }

        Intent intent = new Intent(IntentActions.SHOW_USER_PROFILE);
        NoteVo vo = new NoteVo();
        vo.applyEntity(user);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        LocalBroadcastManager.getInstance(getContext()).a(intent);
    }

    /**
     * Returns the first non-null typed page of a type 200 feed. Any other feed, or one with no
     * such page, gives null.
     */
    private BinderPage findActiveTodo(Feed feed) {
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

    /**
     * The message is opened as a URL, not shown. Null or empty text does nothing. Text that does
     * not parse leaves url null, and openUrl is still called.
     */
    @Override
    public void showToast(String message) {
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
            EmojiconPagerFragment.insertEmojicon(messageInput, emojicon);
        }
    }

    @Override
    public void setFeedList(List<Feed> feeds, boolean append) {
        if (chatAdapter == null) {
            return;
        }

        if (feeds != null && !feeds.isEmpty()) {

            for (Feed feed : feeds) {
                // The pending item is matched by reference, not by id, so only the same Feed
                // object clears it. It is set to null after the match, so one arrival posts at
                // most one runnable. The runnable checks cancelPending and pendingScroll when it
                // runs, not when it is posted.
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

            // When append is false the adapter is left unchanged here, and only the seen
            // notification below is sent.
            if (append) {
                ChatPresenter p = this.presenter;
                if (p != null && !p.isEmpty()) {
                    chatAdapter.updateFeeds(feeds);
                } else {
                    chatAdapter.addFeeds(feeds);
                }

                chatAdapter.notifyDataSetChanged();

            }
            // One FEED_SEEN message carries every feed's related entity, with arg1 set to type. It
            // is sent unless the presenter reports read-only. A null presenter still sends it.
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

    public void setDelegate(ConversationDetailListener delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.conversationHelper = delegate;
    }

    @Override
    public void showMembers(List<Bot> members) {
        MentionUtils.setParticipants(sessionInfo, members);
    }

    private void slideContent(float deltaX) {
        float endX = contentLayout.getX() - deltaX;

        ObjectAnimator animX = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), endX);
        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.playTogether(animX);
        // A zero duration moves the content at once instead of animating it.
        animSetXY.setDuration(0);
        animSetXY.start();
    }

    /**
     * True only for the type codes listed here, false for all others.
     */
    private boolean hasTwoFactorAuth(DecoratedFeed item) {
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

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        String title = BinderSdkManager.getString(R.string.You_are_about_to_make_a_call);
        String callback = BinderSdkManager.getFormattedString(R.string.You_are_about_to_call_back, new Object[]{DisplayNames.getDisplayName(user)});
        builder.setTitle(title);
        builder.setMessage(callback);

        // pass the user
        Bundle args = new Bundle();
        // The callback finds the user again through objectId and itemId, and the dialog is known
        // by "dial_missed_call_dlg".
        args.putString("objectId", user.getObjectId());
        args.putString("itemId", user.getId());

        builder.setExtras(args);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    @Override
    public void showFeedsWithFlags(List<Feed> feeds, boolean append, boolean markRead) {
        if (feeds == null || feeds.isEmpty()) {
            // An empty or null result still has to end the pull-to-refresh spinner, otherwise the
            // spinner stays on.
            refreshLayout.setRefreshing(false);
            return;
        }

        if (chatAdapter != null) {
            if (append) {
                // This must be read before prependFeeds. Reading it afterwards gives the new
                // count, and the selection below would go to row 0.
                int size = messageList.getCount();
                chatAdapter.prependFeeds(feeds);
                chatAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                if (isFirstLoad) {
                    isFirstLoad = false;
                    int offlineMarkerPos = chatAdapter.indexOfOfflineMarker();
                    if (offlineMarkerPos != -1) {
                        // On the first load only, the list jumps to the offline marker instead of
                        // keeping its position. The jump is posted so it runs after the list has
                        // laid out the rows just added. A result of -1 means there is no marker,
                        // and the list is left where it is. The 50 puts the marker row 50 pixels
                        // below the top of the list.
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(offlineMarkerPos, 50);
                            }
                        });
                    }
                } else {
                    // size was read before prependFeeds, so count minus size is the number of rows
                    // just added, and that index is the row that was on top before. With 40 rows
                    // and 20 prepended, count is 60 and the selection is 20, so the view stays
                    // where the user was reading instead of jumping to the new top.
                    messageList.setSelection(messageList.getCount() - size);
                }
            } else {
                // scrollListBy exists only from KitKat on, so older devices skip the nudge. It is
                // also skipped when markRead is set.
                if (!markRead && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // nudge the list by one pixel before the update
                    messageList.scrollListBy(-1);
                }

                chatAdapter.updateFeeds(feeds);
                chatAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void openFeed(String id) {
        Bundle bundle = new Bundle();
        String friendlyId = id;

        // The id is passed on unchanged under the "binder_email" key.
        bundle.putString("binder_email", friendlyId);
        NavigationUtils.openScreen(getActivity(), ActivityLauncher.forType(8), BinderEmailFragment.class.getName(), bundle);
    }

    public void forwardTodoItem(TodoItem3 fwdTodo) {
        if (fwdTodo != null && presenter != null) {
            // The presenter is told about the item before the picker screen opens.
            presenter.onTaskAssigned(fwdTodo);
            Bundle extras = new Bundle();
            extras.putInt("page_choice_mode", 1);
            extras.putBoolean("show_create_binder", BooleanResourceCache.getInstance().getBoolean(R.bool.enable_create_binder));
            extras.putBoolean("show_current_binder", false);
            extras.putInt("action_id", 115);
            NavigationUtils.openScreenWithTag(getActivity(), ActivityLauncher.forType(8), ForwardBinderFragment.class.getName(), extras, "forward_binder_fragment");
        }
    }

}
