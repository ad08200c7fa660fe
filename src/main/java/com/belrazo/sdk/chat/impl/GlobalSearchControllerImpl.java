package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * Holds the host app's listeners for the global search: opening a chat, a feed or a to-do found,
 * starting a chat with a found contact, and messages older than the plan shows. It registers
 * itself in ActionListenerManager under "GlobalSearchController", where the search screens look it
 * up; cleanup drops it. Subclasses make the search screen.
 */
public abstract class GlobalSearchControllerImpl {
    private ActionListener<Chat> openChatActionListener;
    private ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private EventListener<String[]> onCreateChatListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public GlobalSearchControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    public abstract Fragment createSearchFragment();

    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController", this);
    }

    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatActionListener;
    }

    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        this.openChatActionListener = listener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }

    public EventListener<String[]> getOnCreateChatListener() {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> listener) {
        this.onCreateChatListener = listener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public void setMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }
}
