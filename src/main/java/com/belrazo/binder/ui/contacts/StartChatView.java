/*
 * Callbacks the start-chat presenter drives: showContact renders the contact, and openChat
 * navigates with the built invitees.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;

public interface StartChatView extends BaseView {
    public void openChat(InviteesVO invitees, UserInfo contact);
    public void showContact(UserInfo contact);
}
