/*
 * Supplies a chat screen's title, texts for each feed item, and its read-only and restricted
 * flags.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Feed;

public interface ChatDelegate {
    String getTitle();

    String getFeedDescription(Feed msgEntity);

    String getMessageText(Feed msgEntity);

    boolean isReadOnly();

    boolean isBinderRestricted();
}
