package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.TeamCategory;

import java.util.List;

/**
 * Binder categories of the user. Loading, renaming, deleting and assigning calls report through Callback,
 * and later changes arrive through ChatListener as lists of categories. createCategory takes the
 * category name as a single String.
 */
public interface ChatApi {
    /**
     * Subscribe to the user's categories; later changes go to the listener
     * @param callback  The callback to receive the first list.
     */
    void subscribeCategories(Callback<List<TeamCategory>> callback);

    /**
     * Set the listener for category changes.
     */
    void setListener(ChatListener listener);

    /**
     * Assign the binder to the category.
     */
    void assignToCategory(UserBoard binder, TeamCategory thread, Callback<Void> callback);

    /**
     * Rename a category
     * @param thread The category to be renamed
     * @param newTopic The new name of the category.
     * @param callback The callback to handle the result.
     */
    void updateCategory(TeamCategory thread, String newTopic, Callback<Void> callback);

    /**
     * Delete a category.
     * @param thread The category to be deleted.
     * @param callback The callback to handle the result.
     */
    void deleteCategory(TeamCategory thread, Callback<Void> callback);

    /**
     * Create a category.
     * @param memberIds The name of the new category.
     * @param callback The callback to handle the result.
     */
    void createCategory(String memberIds, Callback<TeamCategory> callback);

    /**
     * Load the binders of a category.
     * @param thread The category to be loaded
     */
    void retrieveBinders(TeamCategory thread, Callback<List<UserBoard>> callback);

    /**
     * Close the chat handler and release resources.
      */
    void cleanup();

    /**
     * The listener for category change events.
     */
    interface ChatListener {
        /**
         * Invoked when categories added
         * @param chats the added categories.
         */
        void onCategoriesAdded(List<TeamCategory> chats);

        /**
         * Invoked when categories changed
         * @param chats the changed categories.
         */
        void onCategoriesUpdated(List<TeamCategory> chats);

        /**
         * Invoked when categories removed.
         * @param chats the removed categories.
         */
        void onCategoriesRemoved(List<TeamCategory> chats);
    }
}
