/*
 * Declares an MVP view typed on ContactsModel and ContactItem: loading the current location
 * through a callback, moving to a place or the current location, place search, item selection,
 * lifecycle hooks that take an item, and saving a snapshot.
 */
package com.belrazo.binder.n.contract;

import android.content.Context;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.base.BaseMvpView;
import com.belrazo.binder.mvp.location.ContactItem;
import com.belrazo.binder.mvp.location.ContactList;
import com.belrazo.binder.mvp.location.ContactsModel;

public interface BinderPresenterView extends BaseMvpView<ContactsModel, ContactItem> {

    void loadCurrentLocation(Context context, Callback<ContactList> callback);

    void onStop(ContactItem item);

    void moveToPlace(ContactList list);

    void searchPlaces(String text);

    void skipNextCameraMove();

    void selectItem(int pos);

    void onPause(ContactItem item);

    void moveToCurrentLocation();

    void saveSnapshot();
}
