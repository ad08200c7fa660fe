/*
 * Presenter for the public boards screen: subscribe right away; unsubscribe and delete after the
 * fragment's confirmation.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.PublicBoard;

interface PublicConversationsPresenter extends Presenter<PublicConversationsView, Object> {

    void subscribeBinder(PublicBoard binder);

    void unsubscribeBinder(PublicBoard item);

    void deleteBinder(PublicBoard item);
}
