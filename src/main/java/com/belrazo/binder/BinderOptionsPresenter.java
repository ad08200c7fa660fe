package com.belrazo.binder;

import com.belrazo.binder.n.contract.ContactsView;
import com.belrazo.binder.n.contract.MobileContactsItem;
import com.belrazo.binder.n.contract.PagerContract;
import com.belrazo.binder.n.contract.ViewGroupProvider;
import com.belrazo.binder.n.contract.Visibility;
import com.belrazo.binder.ui.app.EntityProvider;

/**
 * This app's extra entries: the binders' add-file menu gets the cloud imports, the contacts list
 * its Mobile Contacts row (the device address book); it adds no meet, task or user views.
 */
public class BinderOptionsPresenter implements EntityProvider {
    @Override
    public PagerContract getBinders() {
        return new FileImportProvider();
    }

    @Override
    public Visibility getMeets() {
        return null;
    }

    @Override
    public ViewGroupProvider getTasks() {
        return null;
    }

    @Override
    public ContactsView getContacts() {
        return new MobileContactsItem();
    }

    @Override
    public PagerContract getUsers() {
        return null;
    }
}
