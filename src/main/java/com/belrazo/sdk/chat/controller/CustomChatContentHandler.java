package com.belrazo.sdk.chat.controller;

/**
 * The host app's answer to {@link OnCustomChatContentListener}: go on sending or not, with the custom info.
 */
public interface CustomChatContentHandler {
    void handle(boolean continueProcessing, String customInfo);
}
