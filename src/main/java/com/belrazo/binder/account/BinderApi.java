package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.core.BinderHandle;

import java.util.List;
import java.util.Map;

/**
 * Operations on one binder. Loading, editing and membership calls report through Callback, while
 * the getters return current state directly. Change events come through BinderListener and
 * FileListener.
 */
public interface BinderApi {
    void refreshBinder(Callback<Void> callback);

    void loadBinderDetails(Callback<Void> callback);

    /**
     * Close the binder(board).
     */
    void cleanup();

    /**
     * Returns the current binder
     */
    Board getBinder();

    /**
     * Get current binder's id.
     */
    String getBinderId();

    /**
     * Gets current session.
     */
    Board getSession();

    /**
     * Get the binder(board) members.
     */
    List<BoardUser> getMembers();

    /**
     * Get the binder member by id.
     */
    BoardUser getMemberById(long id);

    /**
     * Load the boards of the binderResp.
     */
    void loadBoards(Callback<List<BoardUser>> callback);

    /**
     * Load binderResp settings.
     */
    void loadSettings(Callback<Map<String, Object>> callback);

    /**
     * Load binderResp pages.
     */
    void loadPages(Callback<List<BoardUser>> callback);

    /**
     * Load binderResp tasks.
     */
    void loadTasks(Callback<List<Task>> callback);

    /**
     * The binder's bots.
     */
    void loadBinderEntries(Callback<List<Bot>> callback);

    /**
     * Remove the binderResp
     */
    void removeBinder(String binderId, Callback<Void> callback);

    /**
     * Load files of current binderResp.
     */
    void loadFiles(Callback<List<BinderFile>> callback);

    /**
     * Set Binder listener.
     *
     * @param listener The listener of Binder
     */
    void setListener(BinderListener listener);

    /**
     * Like setListener, but also takes an EmptyListener, a type that declares no methods.
     */
    void setListenerWithCallback(BinderListener listener, EmptyListener callback);

    /**
     * Set the binderResp file listener.
     *
     * @param listener The file listener.
     */
    void setFileListener(FileListener listener);

    /**
     * Load binder member list with given chatter item.
     *
     * @param item     The chatter item to load profiles.
     * @param callback The callback to handle the result.
     */
    void loadMembersOf(BaseEntity item, Callback<List<ItemInfo>> callback);

    /**
     * Remove the file.
     *
     * @param file     The file to be removed.
     * @param callback The callback to handle the result.
     */
    void removeFile(Document2 file, Callback<Void> callback);

    /**
     * Rename the file.
     *
     * @param file     The file to be renamed.
     * @param name     The new name.
     * @param callback The callback to handle the result.
     */
    void renameFile(Document2 file, String name, Callback<Void> callback);

    /**
     * Request signature file.Add option for with certificate or not.
     *
     * @param file     The file to be signatured.
     * @param issueCert   With/without certificate.
     * @param callback The callback to handle the result.
     */
    void requestSignature(Document2 file, boolean issueCert, final Callback<SignatureFile> callback);

    /**
     * Update the given file/page.
     *
     * @param item     The file or page to be updated.
     * @param callback The callback to handle the result.
     */
    void updateEntry(TodoItem2 item, Callback<Void> callback);

    /**
     * Move the board(page) to another board
     *
     * @param page     The page to be moved.
     * @param board    The page's new parent.
     * @param callback The callback to handle the result.
     */
    void movePage(final BinderPage page, final Board board, final Callback<Void> callback);

    /**
     * Move the page of binderResp to new position.
     *
     * @param page     The page to be moved.
     * @param newPos   The new position for the page.
     * @param callback The callback to handle the result.
     */
    void reorderPage(BinderPage page, int newPos, Callback<Void> callback);

    /**
     * Remove the page from binderResp.
     *
     * @param page The page to be removed.
     */
    void deletePage(BinderPage page, Callback<Void> callback);

    /**
     * Takes the member (a person or a team entry) out of the binder.
     */
    void deletePage(BoardUser member, Callback<Void> callback);

    /**
     * Makes the member the binder's owner (the binder settings' transfer of ownership).
     */
    void deletePageEntry(BoardUser member, Callback<Void> callback);

    /**
     * Sets the member's access type (100 editor, 200 viewer, as the binder settings send them).
     */
    void reorderPage(BoardUser member, int accessType, Callback<Void> callback);

    /**
     * Makes the member the owner's delegate, or takes it back.
     */
    void setPageLocked(BoardUser member, boolean delegate, Callback<Void> callback);

    /**
     * A copy of this binder under the name.
     */
    void duplicateBinder(String name, Callback<UserBoard> callback);

    /**
     * Set page locked or unlocked.
     *
     * @param page     The page to be set.
     * @param locked   Set the page locked or unlock.
     * @param callback The callback to handle the result.
     */
    void setPageLocked(BinderPage page, boolean locked, Callback<Void> callback);

    /**
     * Open the binderResp and return a handle.
     *
     * @param binder        The binder to be opened.
     * @param callback      The callback to handle the result.
     */
    void openBinder(Board binder, Callback<BinderHandle> callback);

    /**
     * The binder of a user board (its board id), as most callers hold it.
     */
    void openBinder(UserBoard binder, Callback<BinderHandle> callback);

    /**
     * Set the member's role.
     */
    void setMemberRole(BinderFile member, ResultCallback callback);

    /**
     * Assign a new member to the binderResp.
     *
     * @param newMember The member to be added.
     * @param group     The group that the new member belongs to.
     */
    void assignMember(BoardUser newMember, Board binder, Team group, Callback<Void> callback);

    /**
     * Invite a new member to the binderResp.
     *
     * @param inviter       The member who want to send the invitation.
     * @param inviteeEmails The list of the invitees' emails.
     * @param msgText       The message text to be sent.
     * @param callback      The callback to handle the result.
     */
    void inviteMember(BinderFile file, List<String> inviteeEmails, String msgText, Callback<Void> callback);

    /**
     * Load a session.
     */
    void loadSession(UserBoard session, Callback<BinderHandle> callback);

    /**
     * Invite users into the session.
     */
    void inviteUsers(InviteesVO inviteesVO, int recorder, String sessionKey, boolean withVideo, Callback<Void> callback);

    /**
     * Same parameters as inviteUsers plus isClosed.
     */
    void inviteUsersWithOptions(InviteesVO inviteesVO, int recorder, String sessionKey, boolean withVideo, boolean isClosed, Callback<Void> callback);

    /**
     * Fetch session meta information
     */
    void fetchSession(String binderId, long ownerVersion, Callback<BaseEntity> callback);

    /**
     * The result is delivered as a BinderObject. fetchBinderMeta delivers a BinderHandle for the
     * same id instead.
     */
    void fetchBinder(String binderId, Callback<Board> callback);

    void fetchBinderMeta(String binderId, Callback<BinderHandle> callback);

    /**
     * Rename binderResp
     */
    void renameBinder(String binderId, String newName, Callback<Void> callback);

    /**
     * Create a binder.
     */
    void createBinder(List<String> binderId, List<String> users, List<String> assingees, List<String> emails, List<Map<String, Object>> brief_assign, int assign_new_members, String binderName, boolean force_assign, boolean force_invite, boolean enterprise, Callback<Void> callback);

    /**
     * Update board properties
     */
    void updateSettings(Map<String, String> settings, Callback<Void> callback);

    /**
     * Update the notify value
     */
    void setNotify(boolean notify, Callback<Void> callback);

    /**
     * This method is used to check the service is ready or not for the object.
     *
     * @return Return true if service is ready.
     */
    boolean isReady();

    boolean isActive();

    /**
     * Remove a file entry from the board
     */
    void deleteFileEntry(Document2 file, Callback<Void> callback);

    /**
     * Takes a BinderDocument, like removeFile, renameFile and deleteFileEntry.
     */
    void updateFile(Document2 file, Callback<Void> callback);

    /**
     * Remove a page entry from the board
     */
    void deletePageEntry(BinderPage page, Callback<Void> callback);

    /**
     * leave binderResp
     */
    void leaveBinder(String binderId, Callback<Void> callback);

    /**
     * Takes a string-to-string map, like updateSettings.
     */
    void updateBinderInfo(Map<String, String> settings, Callback<Void> callback);

    /**
     * Sets the binder's cover to the image at path (filePath names the picked file).
     */
    void setBinderCover(String path, String filePath, Callback<Void> callback);

    void setBinderDescription(String description, Callback<Void> callback);

    /**
     * Set autosync enabled or not
     *
     * @param enable true to get board update notification immediately , false to disable board update notification
     */
    void setAutoSync(boolean enable);

    /**
     * Load annotatable pages
     *
     * @param loadAll true to load all pages in this board.
     * @param callback  The callback to receive the result.
     */
    void loadPagesFiltered(boolean loadAll, Callback<List<BoardUser>> callback);

    /**
     * Same parameters and result type as loadPagesFiltered.
     */
    void fetchPages(boolean loadAll, Callback<List<BoardUser>> callback);

    /**
     * The listener for BinderApi
     */
    interface BinderListener {

        /**
         * Invoked when specified pages loaded
         */
        void onPagesLoaded(List<BoardUser> pages);

        /**
         * Invoked when specified board pages changed
         */
        void onPagesChanged(List<BoardUser> pages);

        /**
         * Invoked when board sync starts.
         */
        void onSyncStarted();

        /**
         * Invoked when board sync finished.
         */
        void onSyncFinished();

        /**
         * Invoked when board item added.
         *
         * @param itemInfo The item that added to current board.
         */
        void onItemAdded(ItemInfo itemInfo);

        /**
         * Invoked when board page updated.
         *
         * @param page The updated page.
         */
        void onPageUpdated(BoardUser page, long version);

        /**
         * Invoked when board error occurred.
         *
         * @param code The error code
         * @param msg  The error msg.
         */
        void onError2(int code, String msg);

        /**
         * Invoked when board operation warning.
         *
         * @param code The warning code
         * @param msg  The warning msg.
         */
        void onWarning(int code, String msg);

        /**
         * Delivers the same list type as onPagesLoaded.
         */
        void onBoardsLoaded(List<BoardUser> pages);

        void onReady();

        void onStateChanged(boolean resume);

        void onCompleted2();
    }

    /**
     * Roster changes arrive in batches: each call carries a list, so one event can cover several
     * items.
     */
    interface ItemListener {
        /**
         * Invoked when board items added.
         */
        void onItemsAdded(List<Roster> items);

        /**
         * Invoked when board items updated.
         */
        void onItemsUpdated(List<Roster> items);

        /**
         * Invoked when board items removed.
         */
        void onItemsRemoved(List<Roster> items);
    }

    /**
     * Changes of the binder's transactions arrive in batches of Task, the same type loadTasks
     * returns.
     */
    interface FileListener {
        void onFilesAdded(List<Task> files);

        void onFilesRemoved(List<Task> files);

        void onFilesChanged(List<Task> files);
    }

    /**
     * Declares no methods. It is only used as the extra argument of setListenerWithCallback.
     */
    interface EmptyListener {
    }

    /**
     * Plain holder with public mutable fields. Nothing here copies or checks them.
     */
    class ItemInfo {
        public boolean locked;
        public long version;
        public BinderPage page;
    }
}
