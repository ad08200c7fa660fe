/*
 * Chat presenter contract that adds sending one text message.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.base.Presenter;

public interface ChatPresenter extends Presenter<ChatView, Void> {
    void sendMessage(String message);
}
