package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.TeamCategory;

import java.util.List;

/**
 * Chat threads of a team. Loading, renaming, closing and membership calls report through Callback,
 * and later changes arrive through ChatListener as lists of threads. createCategory takes the member
 * ids as a single String, not a list.
 */
public interface ChatApi {
    /**
     * Load threads of the team
     * @param callback  The callback to receive the result.
     */
    void subscribeCategories(Callback<List<TeamCategory>> callback);

    /**
     * Set the listener for chat .
     */
    void setListener(ChatListener listener);

    /**
     * Add a new member to chat.
     */
    void assignToCategory(UserBoard binder, TeamCategory thread, Callback<Void> callback);

    /**
     * Rename a chat's topic
     * @param thread The thread to be edited
     * @param newTopic The new topic of the chat.
     * @param callback The callback to handle the result.
     */
    void updateCategory(TeamCategory thread, String newTopic, Callback<Void> callback);

    /**
     * Close a chat conversation.
     * @param thread The chat to be closed.
     * @param callback The callback to handle the result.
     */
    void deleteCategory(TeamCategory thread, Callback<Void> callback);

    /**
     * Fetch a chat conversation.
     * @param memberIds The member's user id.
     * @param callback The callback to handle the result.
     */
    void createCategory(String memberIds, Callback<TeamCategory> callback);

    /**
     * Load the members of a chat conversation.
     * @param thread The thread to be loaded
     */
    void retrieveBinders(TeamCategory thread, Callback<List<UserBoard>> callback);

    /**
     * Close the chat handler and release resources.
      */
    void cleanup();

    /**
     * The listener for chat change events.
     */
    interface ChatListener {
        /**
         * Invoked when chats added
         * @param chats the added chat conversation.
         */
        void onCategoriesAdded(List<TeamCategory> chats);

        /**
         * Invoked when chats changed
         * @param chats the changed chat conversation.
         */
        void onCategoriesUpdated(List<TeamCategory> chats);

        /**
         * Invoked when chats removed.
         * @param chats the removed chat conversation.
         */
        void onCategoriesRemoved(List<TeamCategory> chats);
    }
}
