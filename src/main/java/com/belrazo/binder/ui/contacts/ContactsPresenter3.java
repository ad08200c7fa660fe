package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.ListItem;

import android.support.v4.app.LoaderManager;

public interface ContactsPresenter3 extends Presenter<ContactsView2, LoaderManager> {

    /**
     * Unselect a contact
     *
     * @param item Unselected ListItem object
     */
    void unselectContact(ListItem item);

    /**
     * Select a contact
     *
     * @param item Selected ListItem object
     */
    void selectContact(ListItem item);

    /**
     * Loads device email contacts and delivers them through setListItems on the attached view.
     */
    void loadContacts();

    /**
     * The result arrives through onInviteSuccess or showInviteError.
     */
    void inviteContact(String email, String firstname, String lastname);
}
