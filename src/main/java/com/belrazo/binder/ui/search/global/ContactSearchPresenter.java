package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.Presenter;

/**
 * Presenter for contact search. inviteContact builds the invitees and hands them to the view.
 */
public interface ContactSearchPresenter extends Presenter<ContactSearchView, Void> {
    /**
     * Invite the contact
     *
     * @param email
     *            The email of the contact
     * @param mxid
     *            The id of the contact
     */
    void inviteContact(String email, String mxid);
}
