package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;

/**
 * Binder operations whose results arrive through Callback, so a change has not taken effect when a
 * method returns. setArchived, renameBinder, setNotifications and updateConversations name no
 * binder, so the implementation fixes their target. addMembers takes the phone number before the
 * email list, which is not the order of its documented parameters.
 */
public interface BinderService {
    /**
     * Listener passed to subscribePage. The favorite and binder methods each receive only the
     * entries concerned.
     */
    public interface BinderListener {
        public void onLoadStarted();
        public void onLoadComplete();
        public void onRefreshed();
        public void onFavoritesAdded(List<Feed> favorites);
        public void onFavoritesUpdated(List<Feed> favorites);
        public void onFavoritesRemoved(List<Feed> favorites);
        public void onBindersAdded(List<TodoReference> binders);
        public void onBindersUpdated(List<TodoReference> binders);
        public void onBindersRemoved(List<TodoReference> binders);
    }

    /**
     * Loads all favorites from the server.
     *
     * @param callback The async callback
     */
    public void loadFavorites(Callback<List<Feed>> callback);

    /**
     * Loads all binder todos from the server.
     *
     * @param callback The async callback
     */
    public void loadBinders(Callback<List<TodoReference>> callback);

    /**
     * Loads a binder by id from the server.
     *
     * @param id       The binder id
     * @param callback The async callback
     */
    public void loadById(long id, Callback<Void> callback);

    /**
     * Subscribes updates for a binder page in timeline.
     *
     * @param binder   The binder page todo
     * @param listener The binder listener
     */
    public void subscribePage(TodoItem3 binder, BinderListener listener);

    /**
     * Archives or unarchives a binder.
     *
     * @param archived true to archive the binder, of false to unarchive the binder.
     * @param callback The async callback
     */
    public void setArchived(boolean archived, Callback<Void> callback);

    /**
     * Rename a binder.
     *
     * @param title    The new binder title
     * @param callback The async callback
     */
    public void renameBinder(String title, Callback<Void> callback);

    /**
     * Updates the order of all conversations under this board.
     *
     * @param list     The conversation list
     * @param callback The async callback
     */
    public void updateConversations(List<BaseEntity> list, Callback<Void> callback);

    /**
     * Adds some users to a binder.
     *
     * @param binder       The binder object
     * @param emails       The emails
     * @param phone_number The international phone number
     * @param callback     The async callback
     */
    public void addMembers(CommentEntry binder, String phone_number, List<String> emails, Callback<Void> callback);

    /**
     * Turn the notifications on or off on the binder.
     *
     * @param on       true if to turn the notifications on.
     * @param callback The async callback
     */
    public void setNotifications(boolean on, Callback<Void> callback);

    /**
     * Delete this note by id.
     *
     * @param id       The entry id.
     * @param callback The async callback
     */
    public void deleteNote(UserInfo id, Callback<Void> callback);

    /**
     * Delete this binder summary by id.
     *
     * @param sid      The entry id.
     * @param callback The async callback
     */
    public void deleteBinderSummary(TodoReference sid, Callback<Void> callback);

    /**
     * Create a new binder.
     *
     * @param name     The binder name
     * @param parties  The user ids
     * @param remark   The user remark to the binder.
     * @param flag     Starred or not
     * @param callback The async callback
     */
    public void createBinder(String name, List<String> parties, String remark, long flag, Callback<CommentEntry> callback);

    /**
     * Removes a member from the binder.
     *
     * @param id       The user information.
     * @param callback The async callback
     */
    public void removeMember(UserBoard id, Callback<Void> callback);

    /**
     * Delete a draft binder.
     *
     * @param binder   The binder object
     * @param callback The async callback
     */
    public void deleteBinder(CommentEntry binder, Callback<Void> callback);

    /**
     * Deletes an binder by id.
     *
     * @param id       The entry id.
     * @param callback The async callback
     */
    public void deleteById(long id, Callback<Void> callback);

    /**
     * Deletes an entry by key.
     *
     * @param key      The todo key.
     * @param callback The async callback
     */
    public void deleteByKey(String key, Callback<Void> callback);

    /**
     * Deletes all of group conversations.
     *
     * @param callback The async callback
     */
    public void deleteAll(Callback<Void> callback);

    /**
     * Cleans up all resources used by binder service.
     */
    public void cleanup();
}
