/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-meet chat of the media server's session. The media server can't be had: this base has no
 * chat channel (joining gives an empty chat, a message sent is refused). The app's MeetManager
 * extends it with the meet's chat kept in the meet binder's comments in the core.
 */
public class ChatProvider {
    private final List<ChatMessage> messages = new ArrayList<>();

    public void join() {
    }

    public List<ChatMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public void sendMessage(String message, ApiCallback<Void> callback) {
        if (callback != null) {
            callback.onFailed(new MeetError(503, "meet chat not available"));
        }
    }
}
