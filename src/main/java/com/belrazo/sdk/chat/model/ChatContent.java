/*
 * Read-only contract exposing a chat item's content type, updating flag and previous custom info.
 */
package com.belrazo.sdk.chat.model;

public interface ChatContent {
    enum ChatContentType {
        TextMessage,
        VoiceMessage,
        File,
    }

    ChatContentType getType();
    boolean isUpdating();
    String getOldCustomInfo();
}
