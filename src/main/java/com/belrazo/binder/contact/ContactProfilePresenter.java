package com.belrazo.binder.contact;

import com.belrazo.binder.model.entity.UserInfo;

/**
 * The contact profile's presenter: shows the contact, starts a chat, a call or a meet with it, and
 * removes it from the contacts.
 */
public interface ContactProfilePresenter {
    void setContact(UserInfo contact);

    void attachView(ContactProfileView view);

    void detachView();

    void cleanup();

    void onMessageClicked();

    void placeCall(boolean audioOnly);

    void makeCall(UserInfo peer, String number);

    boolean isExternalContact(UserInfo userInfo);

    void removeContact();
}
