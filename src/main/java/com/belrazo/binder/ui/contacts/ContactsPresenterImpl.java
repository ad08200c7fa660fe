/*
 * Shows the device's email contacts and invites a contact by email, acting as presenter between a
 * contacts view, the Android loader framework and an entity repository. The caller must call
 * initialize, then attachView, then loadContacts; inviteContact also needs initialize.
 * loadContacts starts an async fetch of known contacts from the repository and a cursor loader
 * over the email data table. onLoadFinished turns each cursor row into a list item, flagging it
 * when its email matches a fetched contact. Selection changes go out as bus events, and bus code
 * 104 is passed back to the view.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsPresenterImpl implements ContactsPresenter3, LoaderManager.LoaderCallbacks<Cursor>, EntityRepository.Listener {
    private static final String TAG = "ContactsPresenterImpl";
    private Context context;
    private EntityRepository interactor;
    private ContactsView2 view;

    private LoaderManager loaderManager;
    /**
     * Contacts already known to the repository, used only by isInvited; it stays null until a
     * fetch completes with a non-null collection, and it is replaced, not merged, on each fetch.
     */
    private List<ContactUserInfo> contacts;
    /**
     * One list instance reused across loads: onLoadFinished clears and refills it, and the view
     * gets this same instance each time.
     */
    private List<ListItem<MemberInfo>> items = new ArrayList<>();
    private List<ListItem<MemberInfo>> selectedItems = new ArrayList<>();
    /**
     * Held by onLoadFinished while the shared lists are cleared and rebuilt.
     */
    private Object lock = new Object();

    public ContactsPresenterImpl(Context context) {
        this.context = context;
    }

    /**
     * Column order fixes the cursor indices read in onLoadFinished: 0 is the display name and 1 is
     * the email address.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Email.DATA // email address
    };

    private boolean isInvited(String email) {
        if (contacts != null && !TextUtils.isEmpty(email)) {
            for (ContactUserInfo contact : contacts) {
                if (contact != null && !TextUtils.isEmpty(contact.getEmail()) &&
                        TextUtils.equals(contact.getEmail(), email)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void unselectContact(ListItem item) {
        // Fire a event to notify unselection
        BusEvent busEvent = new BusEvent(item,
                103);
        // Code 103 marks an unselect and selectContact posts 102; onSubscribeEvent here acts only
        // on 104, so neither of these reaches the view through this class.
        EventBusHolder.getBus().post(busEvent);
    }

    /*
     * Selects a contact
     */
    @Override
    public void selectContact(ListItem item) {
        // Fire a event to notify selection
        BusEvent busEvent = new BusEvent(item,
                102);
        EventBusHolder.getBus().post(busEvent);
    }

    @Override
    public void initialize(LoaderManager loaderManager) {
        // Must run before loadContacts and inviteContact, because the interactor they use is
        // created here; cleanup undoes both the bus registration and the interactor.
        EventBusHolder.getBus().register(this);
        this.loaderManager = loaderManager;
        this.interactor = new ContactManager();
        interactor.registerListener(SdkProvider.getInstance(), this);
    }

    @Override
    public void loadContacts() {
        // Needs a view from attachView first, as showProgress is called without a null check.
        view.showProgress();

        // Runs asynchronously and is not awaited, so rows read by the loader before it completes
        // are flagged against whatever contacts list is present then, possibly none.
        interactor.fetchAllItems(new Callback<Collection<ContactUserInfo>>() {
            @Override
            public void onCompleted(Collection<ContactUserInfo> contacts) {
                if (null != contacts) {
                    ContactsPresenterImpl.this.contacts
                            = new ArrayList<>(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode,
                        errorMessage);
            }
        });

        if (loaderManager != null) {
            // Loader id 0 is the same id onLoaderReset destroys; initLoader reuses an existing
            // loader with that id instead of starting a new query.
            loaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void inviteContact(String email, String firstname, String lastname) {
        // Thrown before initialize, and again after cleanup has cleared the interactor.
        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        if (view != null) {
            view.showProgress();

        }
        ContactDraft entity = new ContactDraft();
        entity.setEmail(email);
        entity.setFirstName(firstname);
        entity.setLastName(lastname);
        // Both outcomes hide the progress shown above and report to the view, but only if a view
        // is still attached when the callback runs.
        interactor.createItem(entity, new Callback<ContactUserInfo>() {
            @Override
            public void onCompleted(ContactUserInfo item) {
                if (view != null) {
                    view.hideProgress();
                    view.onInviteSuccess(item);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showInviteError(errorCode);
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        int action = busEvent.getCode();

        // Any other bus code is ignored here.
        if (action == 104) {
            ListItem item = (ListItem) busEvent.getPayload();
            if (view != null)
                view.updateItemState(item);
        }
    }

    @Override
    public void attachView(ContactsView2 view) {
        this.view = view;
    }


    @Override
    public void detachView() {
        view = null;
        // The context is cleared along with the view, and it is the context that onCreateLoader
        // and onLoadFinished read.
        context = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The selection drops rows whose data1 column, the email address, is empty or null, since
        // neither passes NOT LIKE ''.
        return new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, "data1 NOT LIKE ''", null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Returning here skips the finally block below, so progress stays visible.
        if (context.getContentResolver() == null) return;
        try {
            synchronized (lock) {
                if (items != null) items.clear();
                // Selections are reset on every reload, along with the rows.
                if (selectedItems != null) selectedItems.clear();
                String name;
                String email;
                while (cursor.moveToNext()) {
                    name = cursor.getString(0);
                    email = cursor.getString(1);
                    MemberInfo memberInfo = new MemberInfo();
                    // The flag is set only when the row's email matches a contact known to the
                    // repository.
                    memberInfo.setFlag(isInvited(email));
                    memberInfo.setTitle(name);
                    memberInfo.setSubtitle(email);
                    ListItem<MemberInfo> item = ListItem.ofContact(memberInfo);
                    items.add(item);
                }
                // The view receives the live list, not a copy, so the next load clears what it
                // holds.
                if (view != null) view.setListItems(items);
            }
        } catch (Throwable e) {
            Log.e(TAG, "resolveCursor()", e);
        } finally {
            // Runs after a failure too, so a bad cursor still ends the progress indicator.
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (loaderManager != null) {
            // Uses the same id 0 as initLoader in loadContacts.
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulled so a later inviteContact throws instead of reaching a cleaned-up repository.
            interactor = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Repository change notifications are ignored; the list refreshes only through the loader.
     */
    @Override
    public void onItemsAdded(List<ContactUserInfo> items) {

    }

    @Override
    public void onItemsUpdated(List<ContactUserInfo> items) {

    }

    @Override
    public void onItemsRemoved(List<ContactUserInfo> removed) {

    }
}
