package com.belrazo.binder.ui.call;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.Collection;

/**
 * The user's contacts, kept loaded while PBX calls are possible, to name callers and callees by
 * their phone, work or extension number.
 */
public class CallContacts {
    private static CallContacts instance;
    private ContactManager contacts;

    public static synchronized CallContacts getInstance() {
        if (instance == null) {
            instance = new CallContacts();
        }
        return instance;
    }

    /** Loads the contacts and follows their changes until release. */
    public synchronized void start() {
        if (contacts != null) {
            return;
        }
        contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getSdkService(), null);
        contacts.fetchItems(new Callback<Collection<ContactUserInfo>>() {
            @Override
            public void onCompleted(Collection<ContactUserInfo> result) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    public synchronized void release() {
        if (contacts != null) {
            contacts.cleanup();
            contacts = null;
        }
    }

    /** The contact (or the user) with this user id (a call log's peer user id). */
    public synchronized UserInfo findByNumber(String userId) {
        return contacts != null ? contacts.findEntity(userId) : null;
    }

    /** The contact (or the user) whose phone, work or extension number is this one. */
    public synchronized UserInfo findByPhone(String number) {
        return contacts != null ? contacts.findEntityByKey(number) : null;
    }

    /** Adds the user with this id to the contacts. */
    public synchronized void addContact(String userId, Callback<ContactUserInfo> callback) {
        if (contacts == null) {
            start();
        }
        contacts.fetchItemById(userId, callback);
    }
}
