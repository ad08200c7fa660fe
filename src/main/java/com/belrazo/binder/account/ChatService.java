package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Collection;
import java.util.List;

/**
 * Chat operations. createVoiceMessageFeed is the only call that returns its result directly. All the others
 * report through Callback, or through ChatListener after subscribeMessages.
 */
public interface ChatService {
    /**
     * Listener passed to subscribeMessages. The list methods carry only the chats concerned.
     */
    public interface ChatListener {
        public void onChatsReady();
        public void onChatsAdded(List<Feed> chats);
        public void onChatsUpdated(List<Feed> chats);
        public void onChatsRemoved(List<Feed> chats);
    }

    /**
     * Creates the local placeholder feed of a voice message that is still to be uploaded.
     * @param id The voice message's file path
     * @return Feed The placeholder feed
     */
    public Feed createVoiceMessageFeed(String id);

    /**
     * Loads chats from the server.
     * @param callback The async callback
     */
    public void loadChats(Callback<Collection<Feed>> callback);

    /**
     * Loads all chats from both server and local.
     * @param callback The async callback
     */
    public void loadAllChats(Callback<Collection<Feed>> callback);

    /**
     * Subscribes message updates for a chat.
     * @param chat The chat object
     * @param listener The chat message listener
     */
    public void subscribeMessages(Board chat, ChatListener listener);

    /**
     * Send message to the chat.
     * @param chat The chat object
     * @param message The message json
     * @param todo_id The todo id
     * @param unique_id The unique id
     * @param callback The async callback
     */
    public void sendMessage(Feed chat, String message, long todo_id, String unique_id, Callback<Void> callback);

    /**
     * Send message to the chat.
     * @param chat The chat object
     * @param message The message json
     * @param todo_id The todo id
     * @param unique_id The unique id
     * @param entity The action object
     * @param chatContent The ringing content
     * @param callback The async callback
     */
    public void sendCustomMessage(Feed chat, String message, long todo_id, String unique_id, BaseEntity entity, ChatContent chatContent, Callback<Void> callback);

    /**
     * Searches chats by name, email, phone number etc.
     * @param type The type
     * @param key The name, email or phone number
     * @param unreads The unreads
     * @param callback The async callback
     */
    public void searchChats(Long type, Integer key, Integer unreads, Callback<Collection<Feed>> callback);

    /**
     * Sets the custom chat content for 1:1 and group chats.
     * @param listener The custom chat content listener
     */
    public void setCustomChatContentListener(OnCustomChatContentListener listener);

    /**
     * Creates a page from a 1:1 chat.
     * @param name The page name
     * @param key The chat key
     * @param parties The user keys
     * @param callback The async callback
     */
    public void createPage(String name, String key, List<String> parties, Callback<TodoItem3> callback);

    /**
     * Sends content to a 1:1 or group chat.
     * @param key The chat key
     * @param uid The user id
     * @param list An array of user ids
     * @param entity The entity object
     * @param chatContent The ringing content
     * @param callback The async callback
     */
    public void sendToGroup(String key, String uid, List<String> list, BaseEntity entity, ChatContent chatContent, Callback<Void> callback);

    /**
     * Sends content to the chat.
     * @param chat The chat object
     * @param message The message
     * @param key The key
     * @param userIds The user ids
     * @param chatContent The ringing content
     * @param callback The async callback
     */
    public void sendMessageToUsers(Feed chat, String message, String key, List<String> userIds, ChatContent chatContent, Callback<Void> callback);

    /**
     * Sends text to a 1:1 or group chat.
     * @param uid The user id
     * @param key The original message
     * @param text The chat content
     * @param callback The async callback
     */
    public void sendText(String uid, String key, ChatContent text, Callback<Void> callback);

    /**
     * Creates a 1:1 chat.
     * @param parties The parties
     * @param callback The async callback
     */
    public void createChat(final Feed parties, final Callback<String> callback);

    /**
     * Cancels the upload of the feed's file.
     * @param chat The feed
     * @param callback The async callback
     */
    public void cancelUploadingFeed(Feed chat, Callback<Void> callback);

    /**
     * Copies the feed's resource into another binder.
     * @param chat The feed
     * @param user The binder to copy into
     * @param round The folder to copy into, or null
     * @param callback The async callback
     */
    public void copyResource(Feed chat, UserBoard user, Folder round, Callback<Void> callback);

    /**
     * Deletes the feed: a cached one locally, otherwise its resource or the object behind it.
     * @param chat The feed
     * @param mute true to delete the feed's resource on the server.
     * @param callback The async callback
     */
    public void deleteFeed(Feed chat, boolean mute, Callback<Void> callback);

    /**
     * Sets the feed's status.
     * @param chat The feed
     * @param pos The status
     * @param callback The async callback
     */
    public void setFeedStatus(Feed chat, int pos, Callback<Void> callback);

    /**
     * Adds the feed to the favorites or removes it from them
     * @param chat The feed
     * @param mute true to add it, false to remove it
     * @param callback The async callback
     */
    public void setFavorite(Feed chat, boolean mute, Callback<Void> callback);


    /**
     * Sets binder list to the delegate.
     * @param key The binder keys
     * @param callback The async callback
     */
    public void deleteComment(CommentEntry key, Callback<Void> callback);

    /**
     * Adds users to a group chat.
     * @param tag The group tag
     * @param uid The user id
     * @param uids The user keys
     * @param callback The async callback
     */
    public void inviteToChat(String tag, String uid, List<String> uids, Callback<Void> callback);

    /**
     * Cleans up all resources used by chat service.
     */
    public void cleanup();
}
