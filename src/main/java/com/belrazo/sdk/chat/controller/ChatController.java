package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Controls one chat view. Most methods register a listener, and calling a setter again replaces
 * the previous listener.
 */
public interface ChatController extends BaseController {

    boolean closeTodoDetail();

    /**
     * Create the Chat Fragment instance that is used to show the chat.
     *
     * @return the fragment
     */
    Fragment createChatFragment();

    /**
     * Set the listener invoked when a member avatar is clicked.
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> listener);

    void setMemberAvatarLongClickedActionListener(ActionListener<User> listener);

    void setOnMissedCallClickedActionListener(ActionListener<User> listener);

    /**
     * Set custom chat config for this chat
     * @param chatConfig the chat configuration
     */
    void setChatConfig(ChatConfig chatConfig);

    void openPage(String pageId);

    /**
     * Open Todo List
     *
     * @param todoId: the todo id
     */
    void openTodo(String todoId);

    /**
     * Notify controller listener that user has clicked join meeting action.
     *
     * @param listener: listener to control what to do after user click on join meeting button
     */
    void setJoinMeetActionListener(ActionListener<Meet> listener);

    void setShareActionListener(ActionListener<ShareData> listener);

    /**
     * Set TODO open action listener
     * @param listener: listener to control what to do when opening todo
     */
    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /**
     * Set Add Files Action listener
     *
     * @param listener listener to control what to do after user click to add files button
     */
    void setAddFilesActionListener(ActionListener<Void> listener);

    /**
     * Set More Files Action listener
     *
     * @param listener listener to control what to do after user click to more files button
     */
    void setMoreFilesActionListener(ActionListener<Void> listener);

    /**
     * Set the callback to be invoked while user requires uploading files.
     *
     * @param listener the callback is to be invoked for uploading files
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);

    /**
     * Set 2FA Action listener
     *
     * @param listener listener to control what to do after user click to 2FA icon
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener);

    /**
     * Allow completely customize the chat TODO/Approvals content view.
     *
     * @param listener an OnCustomChatContentListener to provide the content view.
     */
    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /**
     * Set the callback to be invoked when user initiates to move a file to a different binder.
     *
     * @param listener a EventListener to be notified for "MoveFiles"
     */
    void setMoveFileEventListener(EventListener<Chat> listener);

    /**
     * Set the callback to be invoked when user intiates to copy a file to a different binder.
     *
     * @param listener
     */
    void setCopyFileEventListener(EventListener<Chat> listener);

    /**
     * Set the callback that receives listener when HistoryCount of message is over user's free plan.
     * @param listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    /**
     * Set the callback that receives listener when user storage is exceeded.
     * @param listener OnUserStorageExceededEventListener instance
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> listener);
    /**
     * Set the callback that receives listener when chat is deleted from server.
     * @param listener OnChatDeletedEventListener instance
     */
    void setOnChatDeletedEventListener(EventListener<Void> listener);
    /**
     * Set Extra ChatTab to Show in chat PA;
     *
     * @param tabs a list of extra ChatTab which will show in Chat PA
     */
    void setExtraTabs(List<ChatTab> tabs);


    /**
     * Switch (action bar) tab to specific tab
     *
     * @param tabIndex refer to TabConstants and user added tabs by setExtraTabs
     */
    void switchTab(int tabIndex);

    /**
     * Make chat PA scroll to the feed specified by the feed id.
     *
     * @param feedId feed id
     */
    void scrollToFeed(String feedId);

    /**
     * Built-in tab indexes for switchTab, taking 0 to 2. switchTab also accepts indexes for tabs
     * passed to setExtraTabs.
     */
    interface TabConstants {
        int CHAT = 0;
        int FILE = 1;
        int TODO = 2;
    }

    /**
     * A plain holder for an extra tab passed to setExtraTabs. Ids stay 0 and the fragment stays
     * null until the setters are called.
     */
    class ChatTab {
        private int tabIconResId;
        private int titleResId;
        private android.support.v4.app.Fragment fragment;

        public android.support.v4.app.Fragment getFragment() {
            return fragment;
        }

        public int getTabIconResId() {
            return tabIconResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public void setFragment(android.support.v4.app.Fragment fragment) {
            this.fragment = fragment;
        }

        public void setTabIconResId(int tabIconResId) {
            this.tabIconResId = tabIconResId;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    /**
     * Called when Checkout is clicked. Information about payment is stored in TransactionData.
     */
    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> listener);

    /**
     * Per setChatMessageTextFilter, this is applied to message text before it is added to the feed
     * to send. The returned string is what gets sent.
     */
    interface ChatMessageTextFilter {
        String filter(String message);
    }

    /**
     * Set the callback that receives listener when binder members changed.
     *
     * @param listener EventListener<List<ChangedChatMemberInfo>> instance to receive the changed value
     */
    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener);

    /**
     * Set the ChatMessageTextFilter to process message text before it is added to feed to send.
     *
     * @param textFilter The ChatMessageTextFilter instance to process message text before it is added to feed to send.
     */
    void setChatMessageTextFilter(ChatMessageTextFilter textFilter);
}
