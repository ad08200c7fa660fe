/*
 * Declares the accessors that return the binders, meets, tasks, contacts and users views, each
 * typed by its own contract. Binders and users share PagerContract.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.n.contract.ContactsView;
import com.belrazo.binder.n.contract.PagerContract;
import com.belrazo.binder.n.contract.ViewGroupProvider;
import com.belrazo.binder.n.contract.Visibility;

public interface EntityProvider {
    PagerContract getBinders ();

    Visibility getMeets ();

    ViewGroupProvider getTasks ();

    ContactsView getContacts ();

    PagerContract getUsers ();
}
