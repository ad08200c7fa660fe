package com.belrazo.sdk.chat.model;

/**
 * A feed (message) of a chat, as the search hands it to the host app: the chat and the feed's id.
 */
public class FeedData {
    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedId() {
        return feedId;
    }
}
