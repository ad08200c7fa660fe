/*
 * Lets the presenter hand the current sorted public board list to the screen.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.PublicBoard;

import java.util.Collection;

interface PublicConversationsView extends BaseView {

    void showConversations(Collection<PublicBoard> conversations);
}
