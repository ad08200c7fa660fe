package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.ChatContent;

/**
 * Lets the host app look at (and add custom info to) a message before it is sent; the handler says whether
 * to go on.
 */
public interface OnCustomChatContentListener {
    void onCreateCustomChatContent(ChatContent content, CustomChatContentHandler handler);
}
