/*
 * Callbacks the chat presenter uses to push changes to the message list into the screen: a full
 * load, additions, removals and refreshes.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface ChatView extends BaseView {
    void refreshItems(List<com.belrazo.meetsdk.ChatMessage> items);

    void addItems(List<com.belrazo.meetsdk.ChatMessage> items);

    void setListItems(List<com.belrazo.meetsdk.ChatMessage> items);

    void removeItems(List<com.belrazo.meetsdk.ChatMessage> items);
}
