package com.belrazo.sdk.chat.model;

/**
 * What the user shares out of a chat: the content (text or a file path) and its description.
 */
public class ShareData {
    private final String content;
    private final String description;

    public ShareData(String content, String description) {
        this.content = content;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
