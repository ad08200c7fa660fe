package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.FeedEntity;

/**
 * Supplies titles, message text and availability flags to the chat UI.
 */
public interface ChatDelegate {
    String getTitle();

    String getMessageTitle(FeedEntity msgEntity);

    String getMessageText(FeedEntity msgEntity);

    boolean isReadOnly();

    boolean isAvailable();
}
