/*
 * Presenter for the start-chat screen: initialized with a StringPair, it drives a StartChatView.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.StringPair;

public interface StartChatPresenter extends Presenter<StartChatView, StringPair> {
    void startChat();
}
