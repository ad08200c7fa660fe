/*
 * Keeps, for one chat, the callbacks and settings a host app gives the chat screens, and builds
 * the chat screen itself. The constructor registers the instance in ActionListenerManager under
 * the chat's id and the name "ChatController", where the chat screens look it up. cleanup removes
 * that entry again. Navigation requests such as opening a page or a to-do are only logged and not
 * carried out. Every setter just replaces one field and notifies no one, and every getter returns
 * that field unchanged.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.conversation.DefaultBinderFragment;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Holds the host app's listeners and settings for one chat. It registers itself in ActionListenerManager
 * under the chat's id and "ChatController", where the chat screens look it up; cleanup drops it.
 */
public class ChatControllerImpl implements ChatController {
    private static final String TAG = "ChatControllerImpl";

    /**
     * The chat this controller serves, fixed for the controller's whole life. Its id is the key
     * under which the controller is registered and unregistered.
     */
    private final Chat chat;
    /**
     * Each host callback stays null until the host sets it, so any code that reads one through its
     * getter must treat null as meaning the host does no handling.
     */
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<User> onMissedCallClickedListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ActionListener<Meet> editMeetActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private OnCustomChatContentListener customChatContentListener;
    private EventListener<Chat> moveFileEventListener;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;
    private EventListener<Void> onUserStorageExceededEventListener;
    private EventListener<Void> onChatDeleteEventListener;
    private ActionListener<TransactionData> onTransactionButtonClickedListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    /**
     * The filter, the config and the extra tabs are stored as given, with no default filled in
     * here.
     */
    private ChatMessageTextFilter chatMessageFilter;
    private ChatConfig chatConfig;
    private List<ChatTab> extraTabs;

    /**
     * Registers at once, so the controller can be found from the moment it exists. A chat that is
     * null or has no id is still kept, but it is never registered.
     */
    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        if (chat != null && chat.getId() != null) {
            ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
        }
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * Removes the registration with the same id, name and instance the constructor used. It checks
     * the same condition as the constructor, so for a null chat or id it does nothing.
     */
    @Override
    public void cleanup() {
        if (chat != null && chat.getId() != null) {
            ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController", this);
        }
    }

    /**
     * Builds a new chat screen on each call. The chat's user binder is copied into a ChannelVo,
     * wrapped with Parceler so it fits in a Bundle, and stored as the "UserBinderVO" argument.
     * Because of the cast, the chat must be a non-null ChatImpl.
     */
    @Override
    public Fragment createChatFragment() {
        // The chat goes in through the arguments Bundle rather than a field, so a fragment that
        // the system recreates still has it.
        Fragment fragment = new DefaultBinderFragment();
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(((ChatImpl) chat).getUserBinder());
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The screens of this app are not driven from the controller; these requests are only logged.
     */
    @Override
    public boolean closeTodoDetail() {
        Log.w(TAG, "closeTodoDetail: not supported");
        // false tells the caller that no to-do detail was closed.
        return false;
    }

    @Override
    public void openPage(String pageId) {
        Log.w(TAG, "openPage: not supported, pageId={}", pageId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.w(TAG, "openTodo: not supported, todoId={}", todoId);
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.w(TAG, "switchTab: not supported, tabIndex={}", tabIndex);
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.w(TAG, "scrollToFeed: not supported, feedId={}", feedId);
    }

    /**
     * Each setter below overwrites any earlier listener of its kind, and passing null removes it.
     */
    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> memberAvatarClickedActionListener) {
        this.memberAvatarClickedActionListener = memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> memberAvatarLongClickedActionListener) {
        this.memberAvatarLongClickedActionListener = memberAvatarLongClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    /**
     * The setter and getter names differ (set...ClickedActionListener, get...ClickedListener), but
     * both use the same field.
     */
    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> onMissedCallClickedListener) {
        this.onMissedCallClickedListener = onMissedCallClickedListener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedListener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public void setEditMeetActionListener(ActionListener<Meet> editMeetActionListener) {
        this.editMeetActionListener = editMeetActionListener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> shareActionListener) {
        this.shareActionListener = shareActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        this.addFilesActionListener = addFilesActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> uploadFilesDataEventListener) {
        this.uploadFilesDataEventListener = uploadFilesDataEventListener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    /**
     * The host gets an ApiCallback<Boolean> as its argument and reports its Boolean outcome
     * through it instead of returning a value.
     */
    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> twoFAActionListener) {
        this.twoFAActionListener = twoFAActionListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    /**
     * Only one custom content listener is kept. A second call replaces the first; the listeners
     * are not chained.
     */
    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener customChatContentListener) {
        this.customChatContentListener = customChatContentListener;
    }

    public OnCustomChatContentListener getCustomChatContentListener() {
        return customChatContentListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> moveFileEventListener) {
        this.moveFileEventListener = moveFileEventListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> copyFileEventListener) {
        this.copyFileEventListener = copyFileEventListener;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> onMessageHistoryBeyondPermissionEventListener) {
        this.onMessageHistoryBeyondPermissionEventListener = onMessageHistoryBeyondPermissionEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> onUserStorageExceededEventListener) {
        this.onUserStorageExceededEventListener = onUserStorageExceededEventListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    /**
     * The getter for this listener is getOnChatDeleteEventListener, without the "d" in the
     * setter's name.
     */
    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> onChatDeleteEventListener) {
        this.onChatDeleteEventListener = onChatDeleteEventListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeleteEventListener;
    }

    /**
     * The getter drops "Action" from this setter's name: getOnTransactionButtonClickedListener.
     */
    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> onTransactionButtonClickedListener) {
        this.onTransactionButtonClickedListener = onTransactionButtonClickedListener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedListener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener) {
        this.onMembersChangedEventListener = onMembersChangedEventListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    /**
     * The getter is getChatMessageFilter, not getChatMessageTextFilter, and it reads this same
     * field.
     */
    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageFilter) {
        this.chatMessageFilter = chatMessageFilter;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageFilter;
    }

    /**
     * The config is stored without a copy and without defaults, so null means none was set.
     */
    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    /**
     * The host's list object is kept itself, not a copy, so any later change the host makes to
     * that list shows through getExtraTabs.
     */
    @Override
    public void setExtraTabs(List<ChatTab> extraTabs) {
        this.extraTabs = extraTabs;
    }

    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }
}
