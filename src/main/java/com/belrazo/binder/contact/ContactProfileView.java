/*
 * Declares what the profile screen does for its presenter: it shows the contact and the shared
 * binders, shows progress and errors, and hands off to a chat, a call, a meet or closing.
 */
package com.belrazo.binder.contact;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The contact profile screen as its presenter (ContactProfilePresenterImpl) drives it.
 */
public interface ContactProfileView extends BaseView {
    void bindContact(UserInfo userInfo);

    void showUnits(String units);

    void setSharedBinders(List<UserBoard> boards);

    void startPrivateChat(InviteesVO vo, UserInfo userInfo);

    void showStartingProgress();

    void showConnectingProgress();

    void startCall(UserInfo peer);

    /**
     * Also takes the dialed number, because the peer may be null for a call made only to a number.
     */
    void startCallWithNumber(UserInfo peer, String number);

    void openContacts();

    void openMeet();

    void showPlaceholder(int reason);

    void updatePlaceholder(boolean show);

    void close();
}
