package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;

import java.util.List;

public interface ItemOperations {

    interface ItemListener {

        /**
         * This callback method is invoked when new items are added to the
         * repository.
         *
         * @param ids
         *            the items.
         */
        void onItemsAdded(List<TodoItem> ids);

        /**
         * This callback method is invoked when items are updated in the
         * repository.
         *
         * @param ids
         *            the items.
         */
        void onItemsChanged(List<TodoItem> ids);

        /**
         * This callback method is invoked when items are removed from the
         * repository.
         *
         * @param ids
         *            the items.
         */
        void onItemsRemoved(List<TodoItem> ids);
    }

    void cleanup();

    void loadItems(Callback<List<TodoItem>> callback);

    void reloadItems(Callback<List<TodoItem>> callback);

    /**
     * Sets the board whose items are loaded and the listener for their changes.
     */
    void subscribeBoard(Board board, ItemListener listener);

    /**
     * Creates a to-do in the subscribed board; the mentioned users' first becomes its assignee.
     */
    void createItem(String name, String note, List<String> mentionedUserIds, Callback<TodoItem3> callback);

    /**
     * Moves src relative to dest; the callback carries no value.
     */
    void moveItem(TodoItem src, TodoItem dest, Callback<Void> callback);

    void completeItem(TodoItem item, boolean completed, Callback<Void> callback);

}
