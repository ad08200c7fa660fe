/*
 * Keeps an in-memory map of contacts keyed by contact id and answers lookups from it.
 * registerListener must run first, since it supplies the SDK every request uses and the listener
 * that hears pushed changes; the two fetch methods throw IllegalStateException while the SDK is
 * unset. fetchAllItems fills the map with a one-shot list request. fetchItems opens a subscribed
 * long request whose first reply fills the map and whose later pushes add, report or remove
 * entries and notify the listener. A new fetchItems or cleanup cancels the previous subscription,
 * and the three searches all read the same map.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.core.account.AppSession;
import android.telephony.PhoneNumberUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.model.vo.SelectableEntity;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactManager implements EntityRepository {
    private static final String TAG = "ContactManager";

    /**
     * Receives the add, update and remove batches built by handleContactsUpdated; while it is null
     * those batches are built but nobody is notified.
     */
    private EntityRepository.Listener listener;
    private SdkService sdk;
    /**
     * Request id of the subscription opened by fetchItems; null when none is open, which makes
     * cancelPendingRequest do nothing.
     */
    private String pendingRequestId;
    /**
     * Contacts by id. Entries hold only an id and an object id and are reused when the same id
     * arrives again, so objects already handed out stay the ones in the map. The lookups lock on
     * this map while iterating it.
     */
    private final Map<String, ContactUserInfo> contacts = new HashMap<>();

    @Override
    public void cleanup() {
        // Ends the fetchItems subscription, if one is open, so no further pushes reach the
        // listener.
        cancelPendingRequest();
    }

    @Override
    public void fetchAllItems(final Callback<Collection<ContactUserInfo>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getSdkVersion());
        request.addParam("property", "contacts");
        request.addFlag("is_initall_contact", true);
        // One-shot request: the single reply goes straight to handleContactsLoaded and no updates
        // follow, unlike the subscription in fetchItems.
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String respId) {
                handleContactsLoaded(response, callback);
            }
        });
    }

    @Override
    public void registerListener(SdkService sdk, Listener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void fetchItems(final Callback<Collection<ContactUserInfo>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Drops any earlier subscription first, so only the newest request's replies are handled
        // and its id is the one tracked for cancelling.
        cancelPendingRequest();

        Request request = new Request("RETRIEVE_LIST");
        pendingRequestId = UUID.randomUUID().toString();
        // The handler is registered under the id before the request is sent, so the reply cannot
        // arrive with nothing listening for it. The first reply fills the map and goes to the
        // callback; every later push goes to handleContactsUpdated.
        this.sdk.registerSubscribeListener(pendingRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response resp, String respId) {
                handleContactsLoaded(resp, callback);
            }

            @Override
            public void onUpdate(Response resp, String respId) {
                handleContactsUpdated(resp);
            }
        });
        request.setRequestId(pendingRequestId);
        request.setObjectId(this.sdk.getSdkVersion());
        request.addParam("property", "contacts");
        request.addFlag("is_initall_contact", true);
        // Subscribing turns this into a long-lived request that keeps pushing contact changes
        // until cancelPendingRequest unregisters it.
        request.setSubscribe(true);
        this.sdk.sendLongRequest(request);
    }

    @Override
    public void fetchItemById(String userId, final Callback<ContactUserInfo> callback) {
        // When StringUtils.isEmpty flags the id, only a warning is logged and nothing is sent.
        if (!StringUtils.isEmpty(userId)) {
            Request request = new Request("ADD_CONTACT");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sdk.getSdkVersion());
            request.addParam("contact_user_id", userId);
            Log.d(TAG, "addContactWithUserId(), request={}", request);
            sdk.requestAsync(request, new SdkService.ResultCallback() {

                @Override
                public void onReply(Response response, String respId) {
                    // the reply is not handled here
                }
            });
        } else {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
        }
    }

    @Override
    public void createItem(final ContactDraft draft, final Callback<ContactUserInfo> callback) {
        Request request = new Request("ADD_CONTACT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getSdkVersion());
        // Only non-empty fields become parameters, so a draft with just an email sends just the
        // email.
        if (!StringUtils.isEmpty(draft.getEmail())) {
            request.addParam("email", draft.getEmail());
        }
        if (!StringUtils.isEmpty(draft.getFirstName())) {
            request.addParam("first_name", draft.getFirstName());
        }
        if (!StringUtils.isEmpty(draft.getLastName())) {
            request.addParam("last_name", draft.getLastName());
        }
        Log.d(TAG, "addContact(), request={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String respId) {
                handleAddContactResponse(response, callback);
            }
        });
    }

    @Override
    public synchronized UserInfo findEntityByKey(String key) {
        // An empty key matches nothing instead of being compared against every number.
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        // find me first
        UserInfo me = AppSession.getInstance().getCurrentUser();
        // The current user wins over any contact with the same number. PhoneNumberUtils.compare
        // tolerates formatting differences, so the same number written differently can still
        // match.
        if (me != null && (PhoneNumberUtils.compare(key, me.getPhoneNumber())
                           || PhoneNumberUtils.compare(key, me.getWorkPhoneNumber())
                           || PhoneNumberUtils.compare(key, me.getExtensionPhoneNumber()))) {
            return me;
        }

        // find contact list
        UserInfo result = null;
        synchronized (contacts) {
            if (null != contacts) {
                // Returns the first contact whose mobile, work or extension number matches; when
                // several contacts share a number, which one wins depends on HashMap iteration
                // order.
                Iterator<ContactUserInfo> iter = contacts.values().iterator();
                while (iter.hasNext()) {
                    final ContactUserInfo user = iter.next();
                    if (PhoneNumberUtils.compare(key, user.getPhoneNumber())
                        || PhoneNumberUtils.compare(key, user.getWorkPhoneNumber())
                        || PhoneNumberUtils.compare(key, user.getExtensionPhoneNumber())) {
                        result = user;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void searchItems(String key, Callback<List<SelectableEntity>> callback) {
        // Each contact adds one entry per number containing key as a substring, marked differently
        // per number: extension entries checked, work entries hidden, mobile entries selected.
        // Example: key 55 with extension 5501, work 2550 and mobile 7777 gives two entries for the
        // same contact, one checked and one hidden.
        List<SelectableEntity> result = new ArrayList<>();
        if (null != contacts) {
            Iterator<ContactUserInfo> iter = contacts.values().iterator();
            while (iter.hasNext()) {
                UserInfo contact = iter.next();
                String mobile = contact.getPhoneNumber();
                String phone = contact.getExtensionPhoneNumber();
                String work = contact.getWorkPhoneNumber();
                if (!StringUtils.isEmpty(phone) && phone.indexOf(key) != -1) {
                    SelectableEntity e = new SelectableEntity(contact);
                    e.setChecked(true);
                    result.add(e);
                }
                if (!StringUtils.isEmpty(work) && work.indexOf(key) != -1) {
                    SelectableEntity e = new SelectableEntity(contact);
                    e.setHidden(true);
                    result.add(e);
                }
                if (!StringUtils.isEmpty(mobile) && mobile.indexOf(key) != -1) {
                    SelectableEntity e = new SelectableEntity(contact);
                    e.setSelected(true);
                    result.add(e);
                }
            }
        }

        // The result is delivered synchronously, before searchItems returns; an empty list means
        // no number matched.
        if (null != callback) {
            callback.onCompleted(result);
        }
    }

    private void handleContactsLoaded(Response response, Callback<Collection<ContactUserInfo>> callback) {
        // On success every id in the reply gets a map entry, and the callback receives the values
        // view of the whole map rather than only the ids in this reply.
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (null != data) {
                List<ResponseData> contactList = data.getList("contacts");
                for (ResponseData item : contactList) {
                    String id = item.getString("id");
                    ContactUserInfo userInfo = contacts.get(id);
                    if (null == userInfo) {
                        userInfo = new ContactUserInfo(sdk.getSdkVersion(), id);
                        contacts.put(id, userInfo);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(contacts.values());
            }
        } else if (null != callback) {
            // Failure passes the server's error code and message through and leaves the map as it
            // was.
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    @Override
    public UserInfo findEntity(String entityId) {
        if (StringUtils.isEmpty(entityId)) {
            return null;
        }

        // return me if request me
        if (StringUtils.equals(this.sdk.getSdkVersion(), entityId)) {
            return AppSession.getInstance().getCurrentUser();
        }

        UserInfo result = null;

        synchronized (contacts) {
            // Linear scan by user id under the map's lock; the result stays null when no contact
            // has that id.
            Iterator<ContactUserInfo> iter = contacts.values().iterator();
            while (iter.hasNext()) {
                final UserInfo user = iter.next();
                if (StringUtils.equals(user.getUserId(), entityId)) {
                    result = user;
                    break;
                }
            }
        }
        return result;
    }

    private void cancelPendingRequest() {
        if (!StringUtils.isEmpty(pendingRequestId)) {
            sdk.unregisterLongRequest(pendingRequestId);
            pendingRequestId = null;
        }
    }

    private void handleContactsUpdated(Response resp) {
        // A null push is logged and ignored; an unsuccessful push, or one without a contacts list,
        // is dropped without a log.
        if (null == resp) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }

        if (resp.isSuccess()) {
            List<ResponseData> contactList = resp.getData().getList("contacts");
            if (null != contactList) {
                List<ContactUserInfo> added = null;
                List<ContactUserInfo> updated = null;
                List<ContactUserInfo> removed = null;
                // Each item names an operation. ADD reuses or creates the entry, UPDATE reports an
                // existing entry without changing it, DELETE removes it; ids unknown to the map
                // are skipped for UPDATE and DELETE, and any other operation is ignored. Example:
                // ADD a, UPDATE x (unknown), DELETE c (known) yields added a and removed c, with
                // no update reported.
                for (ResponseData item : contactList) {
                    String id = item.getString("id");
                    String opt = item.getString("operation");
                    if ("ADD".equals(opt)) {
                        ContactUserInfo contact = contacts.get(id);
                        if (null == contact) {
                            contact = new ContactUserInfo();
                            contact.setId(id);
                            contact.setObjectId(sdk.getSdkVersion());
                            contacts.put(id, contact);
                        }

                        if (null == added) {
                            added = new ArrayList<>();
                        }
                        added.add(contact);
                    } else if ("UPDATE".equals(opt)) {
                        ContactUserInfo contact = contacts.get(id);
                        if (null != contact) {
                            if (null == updated) {
                                updated = new ArrayList<>();
                            }
                            updated.add(contact);
                        }
                    } else if ("DELETE".equals(opt)) {
                        ContactUserInfo contact = contacts.remove(id);
                        if (null != contact) {
                            if (null == removed) {
                                removed = new ArrayList<>();
                            }
                            removed.add(contact);
                        }
                    }
                }

                // The listener hears each batch at most once per kind, in the order added,
                // updated, removed, and only for lists that ended up non-empty.
                if (null != listener) {
                    if (null != added && !added.isEmpty()) {
                        listener.onItemsAdded(added);
                    }
                    if (null != updated && !updated.isEmpty()) {
                        listener.onItemsUpdated(updated);
                    }
                    if (null != removed && !removed.isEmpty()) {
                        listener.onItemsRemoved(removed);
                    }
                }
            }
        }
    }

    private void handleAddContactResponse(final Response response, final Callback<ContactUserInfo> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            // item_id in the reply is the new contact's id; an existing entry with that id is
            // reused, so the caller gets the same object the map holds.
            String contactId = data.getString("item_id");
            ContactUserInfo contact = contacts.get(contactId);
            if (null == contact) {
                contact = new ContactUserInfo();
                contact.setObjectId(sdk.getSdkVersion());
                contact.setId(contactId);
                contacts.put(contactId, contact);
            }

            if (null != callback) {
                callback.onCompleted(contact);
            }
        } else if (null != callback) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

}
