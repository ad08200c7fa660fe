/*
 * AppSession is a process-wide Session singleton built around the SdkService that SdkProvider
 * hands out. Nearly every call follows the same path: build a Request of a named type with a
 * random UUID request id, usually bind it to api.getSdkVersion() as object id, send it with
 * requestAsync, then map a SUCCESS reply to callback.onCompleted and any other status to
 * callback.onError with the reply's code and message. subscribe() opens two long requests, one for
 * user events and one for the tag list, and stores their ids so release() can close them. Their
 * replies update the tag cache and upgradeState and are fanned out to the registered Listeners
 * under the object's monitor. Profile getters all read through getCurrentUser(), and release()
 * clears the static instance so the next getInstance() builds a fresh session. The static
 * AddressInfo helpers split SIP address strings into display name, user part and host.
 */
package com.belrazo.binder.core.account;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.PropertyCallback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSession implements Session {
    private static final String TAG = "AppSession";
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully built object;
     * release() sets it back to null.
     */
    private static volatile Session instance = null;
    /**
     * Replaced by getCurrentUser() whenever its user id no longer matches api.getSdkVersion().
     * downloadUserSignature and downloadUserInitials read this field directly, so they do nothing
     * until some getter has created it.
     */
    private OrgUser currentUser = null;
    private SdkService api;
    /**
     * Stops subscribe() from opening a second pair of long requests; only unsubscribeAll() resets
     * it to false.
     */
    private boolean subscribed;
    /**
     * Guarded by this object's monitor: addListener and removeListener are synchronized, and every
     * dispatch loop iterates inside synchronized (this).
     */
    private List<Listener> listeners = null;
    /**
     * Request ids of the long requests opened by subscribeUser() and retrieveTags();
     * unsubscribeAll() closes each one and then empties the list.
     */
    private List<String> subscriptionIds = null;
    /**
     * Callbacks of acceptOrgInvitation and createOrg whose success reply arrived before an org id
     * was known. All are completed with null and cleared when a SUBCRIBE_ORG_CHANGED event
     * arrives.
     */
    private List<Callback<Void>> pendingCallbacks = new ArrayList<>();
    /**
     * A LinkedHashMap keyed by tag id, so getTags() returns tags in the order they were first
     * inserted.
     */
    private HashMap<String, KeyValueEntity> tags;
    /**
     * Maps a meet key to the request id of its SUBSCRIBE_PERSONAL_MEET_ROOM request. Repeat
     * subscriptions reuse that id, and unsubscribeMeetRoom finds the id here to unregister it.
     */
    private Map<String, String> meetKeys;

    /**
     * Changed only by the USER_UPGRADING and USER_UPGRADE_COMPLETE events and read by
     * getUpgradeState(); it starts as NONE.
     */
    private UpgradeState upgradeState = UpgradeState.NONE;

    /**
     * Private so that getInstance() is the only way to build a session. The listener,
     * subscription, tag and meet-key containers must exist before subscribe() runs at the end.
     */
    private AppSession() {
        api = SdkProvider.getSdkService();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", api.getSdkVersion());

        listeners = new ArrayList<>();
        subscriptionIds = new ArrayList<>();
        this.tags = new LinkedHashMap<String, KeyValueEntity>();
        meetKeys = new HashMap<>();
        // Does nothing when api.getSdkVersion() is empty; in that case getInstance() retries on
        // each later call.
        subscribe();
    }

    /**
     * The first null check avoids locking once an instance exists. The second check inside the
     * lock stops two threads that both saw null from each building a session.
     */
    public static Session getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        // Runs on every call, not only on creation, so a session built while the id was empty
        // subscribes as soon as the id appears. Once subscribed is true the call returns at once.
        instance.subscribe();
        return instance;
    }

    @Override
    public void readAppResource(String url, final Callback<String> callback) {
        // An empty url is not an error: the callback completes with a null path and no request is
        // sent.
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        Request req = new Request("READ_APP_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("url", url);
        Log.d(TAG, "readAppResource: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // The result is data.properties.file_path. If the reply has no data or no
                    // properties object, the callback still completes, with null.
                    String filePath = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        ResponseData subData = data.getObject("properties");
                        if (subData != null) {
                            filePath = subData.getString("file_path");
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(filePath);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void setOrgUserAlias(String orgUserAlias, final Callback<Void> callback) {
        // Without an org id the method returns without sending anything and without invoking the
        // callback.
        if (TextUtils.isEmpty(getOrgId())) {
            Log.w(TAG, "setOrgUserAlias: not an org user!");
            return;
        }
        Request req = new Request("UPDATE_GROUP_MEMBER_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("alias", orgUserAlias);
        Log.d(TAG, "setOrgUserAlias: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Get user's alias in the org
     */
    @Override
    public String getOrgUserAlias() {
        // buildQuery(object id, item id, property) reads a property value from the SDK. An empty
        // item id addresses the user object itself.
        return api.buildQuery(api.getSdkVersion(), "", "org_member_alias");
    }

    /**
     * Get unique org alias
     */
    @Override
    public String getOrgAlias() {
        // Returns null for a user without an org. getPersonalUrl and getMeetRoomUrl treat that as
        // "no alias" and fall back to the plain room url.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }
        return api.buildQuery(orgId, "", "alias");
    }

    @Override
    public String getPersonalUrl() {
        // With no personal room, meetUrl stays null, no domain is found and the method returns an
        // empty string.
        UserBoard board = getPersonalRoom();
        String meetUrl = null;
        if (board != null) {
            meetUrl = board.getMeetUrl();
        }
        String roomUrl = null;
        String domainName = null;
        if (meetUrl != null) {
            if (meetUrl.indexOf("www") != -1) {
                domainName = meetUrl.substring(meetUrl.indexOf("www") + 4, meetUrl.lastIndexOf("/"));
                roomUrl = meetUrl.substring(meetUrl.indexOf("www") + 4);
            } else if (meetUrl.indexOf("://") != -1) {
                domainName =
                        meetUrl.substring(meetUrl.indexOf("://") + 3, meetUrl.lastIndexOf("/"));
                roomUrl = meetUrl.substring(meetUrl.indexOf("://") + 3);
            }
        }
        if (StringUtils.isEmpty(domainName)) {
            return "";
        }
        String orgAlias = getOrgAlias();
        String orgUserAlias = getOrgUserAlias();
        Log.d(TAG, "getPersonalUrl: domain={}, roomUrl={}, orgAlias={}, orgUserAlias={}",
                domainName, roomUrl, orgAlias, orgUserAlias);
        // Both aliases must be non-empty for the alias form. With org alias "orgA" and user alias
        // "userA", the first example becomes "example.com/room/orgA/userA"; otherwise the
        // scheme-less roomUrl is returned.
        if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)) {
            return String.format("%s/room/%s/%s", domainName, orgAlias, orgUserAlias);
        } else {
            return roomUrl;
        }
    }

    @Override
    public String getMeetRoomUrl() {
        UserBoard board = getPersonalRoom();
        String meetUrl = null;
        if (board != null) {
            meetUrl = board.getMeetUrl();
        }
        // Returns meetUrl unchanged when an alias is missing, and null when there is no personal
        // room or it has no meet url.
        if (!TextUtils.isEmpty(meetUrl)) {
            String orgAlias = getOrgAlias();
            String orgUserAlias = getOrgUserAlias();
            String baseUrl = meetUrl.substring(0, meetUrl.lastIndexOf("/"));
            if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)) {
                meetUrl = String.format("%s/room/%s/%s", baseUrl, orgAlias, orgUserAlias);
            }
        }
        return meetUrl;
    }

    /**
     * The cached object is replaced by a new one bound to api.getSdkVersion() unless it exists and
     * passes the StringUtils.equals check against that id. Every profile getter below reads through here, so
     * they follow the SDK's current user id.
     */
    @Override
    public OrgUser getCurrentUser() {
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(),
                api.getSdkVersion())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new OrgUser();
            currentUser.setObjectId(api.getSdkVersion());
        }
        return currentUser;
    }

    private void unsubscribeAll() {
        Log.d(TAG, "unsubscribe");
        // Cleared first so that a later subscribe() can open fresh long requests.
        subscribed = false;
        // Each stored id, including the tag-list request from retrieveTags, is sent as
        // UNSUBSCRIBE_USER with no reply handler and is also unregistered locally, so its listener
        // stops receiving replies.
        for (String subId : subscriptionIds) {
            if (StringUtils.isNotEmpty(subId)) {
                Request req = new Request("UNSUBSCRIBE_USER");
                req.setRequestId(subId);
                api.requestAsync(req, null);
                api.unregisterLongRequest(subId);
            }
        }
        subscriptionIds.clear();
    }

    /**
     * Opens a long-lived SUBSCRIBE_USER request for the current user. Every reply is routed to
     * handleUserUpdated.
     */
    private void subscribeUser() {
        final Request req = new Request("SUBSCRIBE_USER");
        final String subId = UUID.randomUUID().toString();
        // The listener is registered under subId before sendLongRequest, so the request's first
        // replies already have a handler.
        api.registerSubscribeListener(subId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {

            }

            @Override
            public void onReply(Response response, String requestId) {
                handleUserUpdated(response);
            }
        });
        req.setRequestId(subId);
        req.setSubscribe(true);
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "subscribe(), req={}", req);
        api.sendLongRequest(req);
        subscriptionIds.add(subId);
    }

    /**
     * Subscribes to the user's "tags" list. onRequest feeds the initial list to addTags, and later
     * onReply deliveries carry per-tag operations for updateTags. Both ignore non-success
     * responses.
     */
    private void retrieveTags() {
        final Request req = new Request("RETRIEVE_LIST");
        final String subId = UUID.randomUUID().toString();
        req.setRequestId(subId);
        req.setObjectId(api.getSdkVersion());
        req.setSubscribe(true);
        req.put("property", "tags");
        api.registerSubscribeListener(subId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                if (response.isSuccess()) {
                    addTags(response.getData());
                }
            }

            @Override
            public void onReply(Response response, String requestId) {
                if (response.isSuccess()) {
                    updateTags(response.getData());
                }
            }
        });
        subscriptionIds.add(subId);
        api.sendLongRequest(req);
    }

    /**
     * A null or failed response, missing data, or a missing "event" list ends handling. Each item
     * in the list is dispatched by its "name", in list order, and names not listed below are
     * ignored.
     */
    private void handleUserUpdated(Response response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (response.isSuccess()) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("event");
                if (list == null) {
                    return;
                }
                for (ResponseData item : list) {
                    String eventName = item.getString("name");
                    if ("EMAIL_VERIFY_CHANGED".equals(eventName)) {
                        // Only a change to verified notifies listeners; is_verified false is
                        // ignored.
                        boolean verified = item.getBoolean("is_verified");
                        if (verified) {
                            onEmailVerified();
                        }
                    } else if ("USER_LOCAL_UPDATED".equals(eventName)) {
                        onLocalUserUpdated();
                    } else if ("SUBCRIBE_ORG_CHANGED".equals(eventName)) {
                        // Listeners get onOrgChanged only when is_successed is true. The pending
                        // callbacks below are completed with null and cleared in either case.
                        boolean successed = item.getBoolean("is_successed");
                        if (successed) {
                            synchronized (this) {
                                for (Listener listener : listeners) {
                                    listener.onOrgChanged();
                                }
                            }
                        }
                        // Completes the callbacks that acceptOrgInvitation or createOrg parked
                        // while the org id was still empty.
                        int size = pendingCallbacks.size();
                        if (size > 0) {
                            for (Callback<Void> c : pendingCallbacks) {
                                if (c != null) {
                                    c.onCompleted(null);
                                }
                            }
                            pendingCallbacks.clear();
                        }
                    } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(eventName)) {
                        // Resubscribes the personal meet room. unsubscribeMeetRoom removes the key
                        // from meetKeys first, so subscribeMeetRoom then sends under a new UUID
                        // rather than the old request id.
                        UserBoard userBoard = getPersonalRoom();
                        if (userBoard != null) {
                            unsubscribeMeetRoom(userBoard.getMeetSessionKey());
                            subscribeMeetRoom(userBoard.getMeetSessionKey(), new Callback<Board>() {
                                @Override
                                public void onCompleted(Board board) {
                                    // A successful resubscription is passed to onMeetRoomUpdated,
                                    // which forwards the Board to every listener.
                                    onMeetRoomUpdated(board);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}",
                                            errorCode, errorMessage);
                                }
                            });
                        }
                    } else if ("USER_UPGRADING".equals(eventName)) {
                        onUpgrading();
                    } else if ("USER_UPGRADE_COMPLETE".equals(eventName)) {
                        onUpgradeCompleted();
                    } else if ("ORG_UPTODATE".equals(eventName)) {
                        onOrgUpToDate();
                    }

                }
            }
        }
    }

    /**
     * Applies incremental tag operations to the cache. Items without an id are skipped, and any
     * operation other than DELETE, ADD or UPDATE is ignored.
     */
    private void updateTags(ResponseData data) {
        if (data == null) return;
        List<ResponseData> list = data.getList("tags");
        if (list == null) return;
        for (ResponseData item : list) {
            String tagId = item.getString("id");
            String operation = item.getString("operation");
            if (TextUtils.isEmpty(tagId)) {
                continue;
            }
            // DELETE of an id that is not cached has no effect.
            if ("DELETE".equals(operation)) {
                KeyValueEntity kvEntity = tags.get(tagId);
                if (kvEntity != null) {
                    tags.remove(tagId);
                }
            } else if ("ADD".equals(operation)) {
                KeyValueEntity kvEntity = tags.get(tagId);
                if (kvEntity == null) {
                    kvEntity = new KeyValueEntity();
                    kvEntity.setObjectId(api.getSdkVersion());
                    kvEntity.setId(tagId);
                    tags.put(tagId, kvEntity);
                }
            } else if ("UPDATE".equals(operation)) {
                final KeyValueEntity tag = tags.get(tagId);
                if (tag != null) {
                    Log.d(TAG, "Tag update and current decice tag key is " + tag.getKey() +
                            "tag value is " + tag.getValue());
                    synchronized (this) {
                        for (Listener listener : listeners) {
                            listener.onTagUpdated(tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the initial tag list. put replaces any entity already stored under the same id with a
     * new one holding only id and object id.
     */
    private void addTags(ResponseData data) {
        if (data == null) return;
        List<ResponseData> list = data.getList("tags");
        for (ResponseData item : list) {
            String tagId = item.getString("id");
            if (TextUtils.isEmpty(tagId)) {
                continue;
            }
            KeyValueEntity kvEntity = new KeyValueEntity();
            kvEntity.setId(tagId);
            kvEntity.setObjectId(api.getSdkVersion());
            tags.put(tagId, kvEntity);
        }
    }

    @Override
    public List<KeyValueEntity> getTags() {
        // Returns a copy in insertion order, so changes to the returned list do not touch the
        // cache.
        return new ArrayList<>(tags.values());
    }

    private void onOrgUpToDate() {
        Log.d(TAG, "203.0.113.22");
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onOrgUpToDate();
            }
        }
    }

    private void onEmailVerified() {
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onEmailVerified();
            }
        }
    }

    private void onUpgradeCompleted() {
        // upgradeState is written before listeners run, so a listener that calls getUpgradeState()
        // already sees UPGRADE_COMPLETED.
        upgradeState = UpgradeState.UPGRADE_COMPLETED;
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onUpgradeCompleted();
            }
        }
    }

    private void onUpgrading() {
        // As in onUpgradeCompleted, the state is set first so listeners read UPGRADING.
        upgradeState = UpgradeState.UPGRADING;
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onUpgrading();
            }
        }
    }

    private void onLocalUserUpdated() {
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onLocalUserUpdated();
            }
        }
    }

    @Override
    public boolean isAdmin() {
        return getCurrentUser().isAdmin();
    }

    @Override
    public boolean isOrgOwner() {
        return getCurrentUser().isOrgOwner();
    }

    @Override
    public int getUserType() {
        return getCurrentUser().getUserType();
    }

    @Override
    public Session.UpgradeState getUpgradeState() {
        return upgradeState;
    }

    @Override
    public String getUserEmail() {
        return getCurrentUser().getEmail();
    }

    @Override
    public String getOrgId() {
        return getCurrentUser().getOrgId();
    }

    @Override
    public synchronized void subscribe() {
        // Synchronized with release() and the listener methods, so the subscribed check and set
        // happen atomically.
        Log.d(TAG, "subscribe: mIsSubscribed={}", subscribed);
        // Returns when there is no current user id yet or when long requests are already open.
        // Both cases log the same warning.
        if (StringUtils.isEmpty(api.getSdkVersion()) || subscribed) {
            Log.w(TAG, "subscribe: user id is empty!");
            return;
        }
        subscribed = true;
        // Opens both long requests, and both ids end up in subscriptionIds.
        subscribeUser();
        retrieveTags();
    }

    /**
     * Unsubscribe user events and remove all listeners.
     */
    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        // Listeners are cleared first so that no event reaches them during teardown.
        listeners.clear();
        unsubscribeAll();
        // The personal meet room is unsubscribed only if it is still in meetKeys; an unknown key
        // makes unsubscribeMeetRoom return without sending anything.
        UserBoard userBoard = getPersonalRoom();
        if (userBoard != null) {
            unsubscribeMeetRoom(userBoard.getMeetSessionKey());
        }
        // The next getInstance() builds a new session with new subscriptions.
        instance = null;
    }

    /**
     * Add a {@link Session.Listener} listener to listen on my profile events.
     *
     * @param listener
     *            the listener to be added.
     */
    @Override
    public synchronized void addListener(Listener listener) {
        // A listener already present is not added twice, so each event reaches it at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a {@link Session.Listener} listener.
     *
     * @param listener
     *            the listener to be removed.
     */
    @Override
    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isOrgUser() {
        return getCurrentUser().isOrgUser();
    }

    @Override
    public boolean hasSipAccount() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            // An org-level property read with the org id as object and an empty item. Users
            // without an org always get false.
            return api.getPropertyBoolValue(orgId, "", "org_has_sip");
        } else {
            return false;
        }
    }

    @Override
    public boolean isSipEnabled() {
        // If the user don't have SIP account then also disable the SIP Specific function visibility
        return !StringUtils.isEmpty(getSipConfiguration()) && hasSipAccount();
    }

    @Override
    public String getSipConfiguration() {
        return getCurrentUser().getSipConfiguration();
    }

    @Override
    public String getUserInitials() {
        return getCurrentUser().getInitialsText();
    }

    @Override
    public String getUserName() {
        return getCurrentUser().getName();
    }

    @Override
    public String getUserTitle() {
        return getCurrentUser().getTitle();
    }

    @Override
    public boolean isNotificationEmailEnabled() {
        return getCurrentUser().isNotificationEmailEnabled();
    }

    @Override
    public boolean isMeetNotificationEnabled() {
        return getCurrentUser().isMeetNotificationEnabled();
    }

    @Override
    public void setMeetNotificationLevel(int level, final Callback<Void> callback) {
        // UPDATE_ME carries only the fields being changed. Several setters in this class send this
        // type, each with its own single field or group of fields.
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("session_notification_level", Integer.valueOf(level));
        Log.d(TAG, "setMeetNotificationLevel: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void setEmailNotificationEnabled(boolean enabled, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("enable_notification_emails", Boolean.valueOf(enabled));
        Log.d(TAG, "setEmailNotificationEnabled: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserSignature(String filePath, final Callback<Void> callback) {
        // An empty path returns at once without invoking the callback.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }
        Request req = new Request("UPDATE_ME_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("signature", filePath);
        Log.d(TAG, "updateUserSignature(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });

    }

    @Override
    public void clearUserSignature(final Callback<Void> callback) {
        // Sends USER_DELETE_SINGATURE with no callback, then UPDATE_ME_CLEAR_SIGNATURE. The
        // caller's callback reports only the second request.
        deleteSignature(null);
        Request req = new Request("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "clearUserSignature(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void downloadUserSignature(BaseEntity.PropertyListener listener) {
        // Reads the field rather than getCurrentUser(), so nothing happens until a getter has
        // created the cached user.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }
        Request propertyReq = new Request("RETRIEVE_PROPERTY");
        propertyReq.setRequestId(UUID.randomUUID().toString());
        propertyReq.setObjectId(currentUser.getObjectId());
        // The request is addressed by the cached user's object id and item id, and asks to
        // download the "signature" property.
        propertyReq.setItemId(currentUser.getId());
        propertyReq.put("properties", Arrays.asList("signature"));
        propertyReq.setDownload(true);
        // PropertyCallback handles delivery of the "signature" property to the listener. The
        // override only logs once the response reports isDone().
        api.requestAsync(propertyReq, new PropertyCallback("signature", listener) {
            @Override
            public void onReply(Response response, String requestId) {
                super.onReply(response, requestId);

                if (response.isDone()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    public void deleteSignature(final Callback<Void> callback) {
        Request req = new Request("USER_DELETE_SINGATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "deleteSignature(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void declineOrgInvitation(String groupId, final Callback<Void> callback) {
        // An empty group id returns without a request and without invoking the callback.
        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        Request req = new Request("GROUP_DECLINE");
        req.setRequestId(UUID.randomUUID().toString());
        // The org id is set as object id only when present; otherwise the request carries just the
        // group id.
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.put("id", groupId);
        Log.d(TAG, "declineOrgInvitation(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onMeetRoomUpdated(Board meetRoom) {
        synchronized (this) {
            for (Listener listener : listeners) {
                listener.onMeetRoomUpdated(meetRoom);
            }
        }
    }

    @Override
    public boolean hasBoardOwnerDelegate() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            return api.getPropertyBoolValue(orgId, "", "org_has_board_owner_delegate");
        } else {
            return false;
        }
    }

    @Override
    public boolean hasSipVoicemail() {
        // If the user don't have SIP account then also disable the SIP Specific function visibility
        if (!isSipEnabled()) {
            return false;
        }
        String sipVoiceMail = "";
        try {
            // The SIP configuration is parsed as JSON. optString yields an empty string when
            // "SipVoicemail" is absent, so that case returns false.
            JSONObject jsonObject = new JSONObject(getSipConfiguration());
            sipVoiceMail = jsonObject.optString("SipVoicemail");
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed configuration JSON also reports no voicemail rather than throwing.
            return false;
        }
        boolean isEmpty = StringUtils.isEmpty(sipVoiceMail);
        return !isEmpty;
    }

    @Override
    public int logout(final Callback<Void> callback) {
        // The id is random but used only for this one request. The int returned is always 0, and
        // the outcome arrives through the callback.
        final String subId = UUID.randomUUID().toString();
        Request req = new Request("LOGOUT");
        req.setRequestId(subId);
        Log.d(TAG, "logout(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int logoutWithNotification(final Callback<Void> callback) {
        final String subId = UUID.randomUUID().toString();
        // Same flow as logout() with a different request type; the log tags reuse "logout()".
        Request req = new Request("LOGOUT_WITH_NOFITICATION");
        req.setRequestId(subId);
        Log.d(TAG, "logout(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public void resendEmailConfirmation(final Callback<Void> callback) {
        Request req = new Request("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "resendEmailConfirmation(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserEmail(String email, final Callback<Void> callback) {
        // Unlike the other argument checks in this class, an empty email throws
        // IllegalArgumentException synchronously instead of returning quietly.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        Request req = new Request("UPDATE_ME_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("email", email);
        Log.d(TAG, "updateUserEmail(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void sendFeedback(String subject, String message, final Callback<Void> callback) {
        // Both subject and message must be non-empty; otherwise the method returns without a
        // callback.
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }
        Request req = new Request("USER_SEND_FEEDBACK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("subject", subject);
        req.put("message", message);
        Log.d(TAG, "sendFeedback(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void acceptOrgInvitation(String groupId, final Callback<Void> callback) {
        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        Request req = new Request("GROUP_ACCEPT");
        req.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.put("id", groupId);
        Log.d(TAG, "acceptOrgInvitation(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // The org id is read again when the reply arrives. If it is still empty,
                    // completion is deferred to the SUBCRIBE_ORG_CHANGED event in
                    // handleUserUpdated instead of being reported now.
                    if (StringUtils.isNotEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        pendingCallbacks.add(callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void createOrg(String orgName, String planCode, final Callback<Void> callback) {
        // No object id is set; the request carries only the org name and plan code.
        Request req = new Request("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("name", orgName);
        req.put("plan_code", planCode);
        Log.d(TAG, "createOrg(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // Same deferral as acceptOrgInvitation: success completes now only if the user
                    // already has an org id, and otherwise waits in pendingCallbacks.
                    if (!StringUtils.isEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        pendingCallbacks.add(callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void fetchPlanPackage(final Callback<JSONObject> callback) {
        Request req = new Request("GET_PLAN_PACK_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "fetchPlanPackage(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // A success reply still completes with null when the data is missing or
                // plan_pack_info is not valid JSON. Only a non-success status reaches onError.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    JSONObject jPackInfo = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String strPackInfo = data.getString("plan_pack_info");
                        Log.d(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        try {
                            jPackInfo = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(jPackInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void createPersonalRoom(final Callback<String> callback, String topic) {
        // Creates a flexible personal room with the given topic. On success the callback receives
        // the reply's meet_session_key.
        final String uniqueId = UUID.randomUUID().toString();
        Request req = new Request("CREATE_PERSONAL_ROOM");
        req.setRequestId(uniqueId);
        req.put("topic", topic);
        req.put("is_flexible", true);
        Log.d(TAG, "createPersonalRoom(), request={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    String meetSessionKey = data.getString("meet_session_key");
                    if (callback != null) {
                        callback.onCompleted(meetSessionKey);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNumber,
            final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("first_name", firstName);
        req.put("last_name", lastName);
        req.put("phone_number", phoneNumber);
        Log.d(TAG, "updateUserInfo(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInitialsText(String text, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("initials_text", text);
        Log.d(TAG, "updateUserInitials(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInitials(String s3Path, String text, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_UPDATE_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        // Each part is sent only when non-empty, so one call can update the image path, the text,
        // or both.
        if (!StringUtils.isEmpty(s3Path)) {
            req.put("initials", s3Path);
        }
        if (!StringUtils.isEmpty(text)) {
            req.put("initials_text", text);
        }
        Log.d(TAG, "updateUserInitials(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserInitials(final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "clearUserInitials(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserProfilePicture(String thumbPath, String thumb2xPath, String thumb4xPath,
            final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("thumbnail_path", thumbPath);
        req.put("thumbnail2x_path", thumb2xPath);
        req.put("thumbnail4x_path", thumb4xPath);
        Log.d(TAG, "updateUserProfilePicture(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserProfilePicture(final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "clearUserProfilePicture(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void fetchPersonalRoom(String orgAlias, String orgUserAlias,
            final Callback<MeetRoomInfo> callback) {
        // Missing aliases are reported locally as error 404 with no request sent.
        if (StringUtils.isEmpty(orgAlias) || StringUtils.isEmpty(orgUserAlias)) {
            if (callback != null) {
                callback.onError(404, "No org/user alias");
            }
            return;
        }
        Request req = new Request("GET_PERSONAL_ROOM_BY_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("org_alias", orgAlias);
        req.put("org_member_alias", orgUserAlias);
        Log.d(TAG, "fetchPersonalRoom: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    data.getString("board_id");
                    String meetSessionKey = data.getString("meet_session_key");
                    // Only the session key from the reply is copied into MeetRoomInfo.
                    MeetRoomInfo meetRoomInfo = new MeetRoomInfo();
                    meetRoomInfo.sessionKey = meetSessionKey;
                    if (callback != null) {

                        callback.onCompleted(meetRoomInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void setBinderNotificationLevel(int level, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("board_notification_level", level);
        Log.d(TAG, "setBinderNotificationLevel: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean isSpecialMemberType() {
        return getCurrentUser().isSpecialMemberType();
    }

    @Override
    public void subscribeMeetRoom(String meetKey, final Callback<Board> callback) {
        // The first subscription to a meet key stores a fresh UUID. Later calls for the same key
        // reuse it until unsubscribeMeetRoom removes the entry.
        String requestId = meetKeys.get(meetKey);
        if (StringUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
            meetKeys.put(meetKey, requestId);
        }
        Request req = new Request("SUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(requestId);
        req.put("meet_key", meetKey);
        Log.d(TAG, "subscribeMeetRoom: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String replyRequestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    // A success reply without data invokes neither onCompleted nor onError.
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        // The Board is built from the reply's board_id alone.
                        Board meetRoom = new Board();
                        meetRoom.setObjectId(boardId);
                        if (callback != null) {
                            callback.onCompleted(meetRoom);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }

            }
        });
    }

    @Override
    public void unsubscribeMeetRoom(String meetKey) {
        // A meet key that was never subscribed, or was already unsubscribed, sends nothing.
        String requestId = meetKeys.get(meetKey);
        if (StringUtils.isEmpty(requestId)) {
            return;
        }
        Request req = new Request("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(requestId);
        req.put("meet_key", meetKey);
        // Fire-and-forget. The long request is also unregistered locally and the key forgotten, so
        // a later subscribeMeetRoom uses a new id.
        api.requestAsync(req, null);
        api.unregisterLongRequest(requestId);
        meetKeys.remove(meetKey);
    }

    @Override
    public UserBoard getPersonalRoom() {
        // The user's personal_room property holds a board id. An empty value means no personal
        // room and a null return.
        String board_id = api.buildQuery(api.getSdkVersion(), "", "personal_room");
        UserBoard userBoard = null;
        if (!StringUtils.isEmpty(board_id)) {
            userBoard = new UserBoard();
            userBoard.setId(board_id);
            // The UserBoard pairs that board id with the current user as object id.
            userBoard.setObjectId(api.getSdkVersion());
        }
        return userBoard;
    }

    @Override
    public void inviteOrgMembers(final InviteesVO inviteesVO, final Callback<Void> callback) {
        if (inviteesVO == null) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }
        Request req = new Request("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        // The org id is attached when known. Emails and user ids are each included only when their
        // list is non-null, so an invitees object with neither still sends a request.
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        if (inviteesVO.getEmails() != null) {
            req.put("emails", inviteesVO.getEmails());
        }
        if (inviteesVO.getUserIds() != null) {
            req.put("user_ids", inviteesVO.getUserIds());
        }
        Log.d(TAG, "inviteOrgMembers(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void changePassword(String oldPassword, String newPassword,
            final Callback<Void> callback) {
        Request req = new Request("CHANGE_PASSWORD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("old_password", oldPassword);
        req.put("new_password", newPassword);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void sendBusinessProInfo(final Callback<Void> callback) {
        Request req = new Request("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        Log.d(TAG, "sendBusinessProInfo(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Each OrderedItem carries only its id and the org id. A successful reply without a
     * "group_bot_users" list completes with an empty list.
     */
    @Override
    public void fetchAllBots(final Callback<List<OrderedItem>> callback) {
        String requestId = UUID.randomUUID().toString();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(requestId);
        // Uses getOrgId() at send time, and again at reply time for each item's object id.
        req.setObjectId(getOrgId());
        req.put("property", "group_bot_users");
        Log.d(TAG, "fetchAllBots(), request={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String replyRequestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<OrderedItem> binders = new ArrayList<>();
                    ResponseData data = response.getData();
                    // A missing data object or list gives an empty result rather than an error.
                    List<ResponseData> botDatas = data == null ? null : data.getList("group_bot_users");
                    if (botDatas != null) {
                        for (ResponseData botData : botDatas) {
                            String botId = botData.getString("id");
                            OrderedItem binder = new OrderedItem();
                            binder.setId(botId);
                            binder.setObjectId(getOrgId());
                            binders.add(binder);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });

    }

    @Override
    public void createUserTag(String tagName, String tagValue, final Callback<Void> callback) {
        // Either value empty fails locally with 400 through the callback; nothing is sent.
        if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        Request req = new Request("USER_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        // The tag goes out as a one-element list of {"key", "value"} JSON objects.
        List<JSONObject> tags = new ArrayList<>();
        final JSONObject object = new JSONObject();
        try {
            object.put("key", tagName);
            object.put("value", tagValue);
            tags.add(object);
            req.put("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateJobTitle(String jobTitle, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.put("title", jobTitle);
        Log.d(TAG, "updateJobTitle(), req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserTag(KeyValueEntity tag, String tagValue, final Callback<Void> callback) {
        // Requires a non-empty value and a tag. The request targets the tag by id and resends its
        // cached key with the new value.
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        Request req = new Request("USER_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(api.getSdkVersion());
        req.setItemId(tag.getId());
        req.put("key", tag.getKey());
        req.put("value", tagValue);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void checkIsMeetRoom(String meetKey, final Callback<Board> callback) {
        // Uses a one-off id that is not stored in meetKeys, so unsubscribeMeetRoom cannot address
        // this request.
        String requestId = UUID.randomUUID().toString();
        Request req = new Request("CHECK_PERSONAL_ROOM");
        req.setRequestId(requestId);
        req.put("meet_key", meetKey);
        Log.d(TAG, "checkIsMeetRoom: req={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String replyRequestId) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    // As in subscribeMeetRoom, a success reply without data invokes neither
                    // callback.
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        Board meetRoom = new Board();
                        meetRoom.setObjectId(boardId);
                        if (callback != null) {
                            callback.onCompleted(meetRoom);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void downloadUserInitials(BaseEntity.PropertyListener listener) {
        // Same precondition as downloadUserSignature: the cached user must already exist.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }
        Request propertyReq = new Request("RETRIEVE_PROPERTY");
        propertyReq.setRequestId(UUID.randomUUID().toString());
        propertyReq.setObjectId(currentUser.getObjectId());
        propertyReq.setItemId(currentUser.getId());
        // Requests a download of the "initials" property, which PropertyCallback delivers to the
        // listener.
        propertyReq.put("properties", Arrays.asList("initials"));
        propertyReq.setDownload(true);
        api.requestAsync(propertyReq, new PropertyCallback("initials", listener) {
            @Override
            public void onReply(Response response, String requestId) {
                super.onReply(response, requestId);

                if (response.isDone()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }
    /**
     * False without an org id, like hasSipAccount(); otherwise the org's "allow_external_user" flag.
     */
    @Override
    public boolean isExternalAllowed() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            return api.getPropertyBoolValue(orgId, "", "allow_external_user");
        } else {
            return false;
        }
    }

    @Override
    public boolean isOrgMember() {
        return isOrgUser();
    }

    @Override
    public boolean isOrgAdmin() {
        return isAdmin();
    }

    @Override
    public String getOrgName() {
        return getCurrentUser().getOrgName();
    }

    @Override
    public String getPlanCode() {
        // The plan code is the org type stored on the current user.
        return getCurrentUser().getOrgType();
    }

    @Override
    public String getUserSignature() {
        return getCurrentUser().getSignature();
    }

    @Override
    public int getNewVoiceMailCount() {
        return getCurrentUser().getSipUnreadVoiceMailCount();
    }

    /**
     * A session is valid once the core knows the signed-in user.
     */
    @Override
    public boolean isValid() {
        return StringUtils.isNotEmpty(api.getSdkVersion());
    }
    /**
     * A call peer's SIP address, "name" <sip:value@host>: the display name, the user part and the
     * host. A bare "value@host" or "value" has no name.
     */
    public static class AddressInfo {
        public String name;
        public String value;
        public String host;

        /**
         * Gives "value@host", or just value when there is no host. An empty value gives "", even
         * when a host is set.
         */
        public String getContactAddress() {
            if (StringUtils.isEmpty(value)) {
                return "";
            }
            return StringUtils.isEmpty(host) ? value : value + "@" + host;
        }
    }

    /**
     * Always returns an object, never null. An empty input leaves all three fields null.
     */
    public static AddressInfo parseAddressInfo(String address) {
        AddressInfo info = new AddressInfo();
        if (StringUtils.isEmpty(address)) {
            return info;
        }
        String rest = address.trim();
        int lt = rest.indexOf('<');
        if (lt >= 0) {
            info.name = StringUtils.strip(rest.substring(0, lt).trim(), "\"");
            int gt = rest.indexOf('>', lt);
            // Takes what lies between '<' and the next '>'. If there is no closing '>', everything
            // after '<' is used.
            rest = gt > lt ? rest.substring(lt + 1, gt) : rest.substring(lt + 1);
        }
        if (rest.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        // Splits at the first '@': value "100", host "pbx.example.com". With no '@', as in "100",
        // the host stays null.
        int at = rest.indexOf('@');
        info.value = at >= 0 ? rest.substring(0, at) : rest;
        info.host = at >= 0 ? rest.substring(at + 1) : null;
        // When there is no display name, the user part serves as the name, so "100" gives name
        // "100".
        if (StringUtils.isEmpty(info.name)) {
            info.name = info.value;
        }
        return info;
    }

    public static boolean isValidAddress(String address) {
        // Checks only that the text is not blank; whitespace-only input is invalid, but the form
        // of the address is not checked.
        return StringUtils.isNotBlank(address);
    }

    public static String getDisplayAddress(AddressInfo info) {
        // A null info yields an empty string.
        return info == null ? "" : info.getContactAddress();
    }

    /**
     * Org members in the special member type have their profile from the org's directory.
     */
    @Override
    public boolean canEditProfile() {
        return !isSpecialMemberType();
    }

    /**
     * Only org members can look up other users of their org.
     */
    @Override
    public boolean canSearchUsers() {
        return isOrgUser();
    }

    @Override
    public boolean hasSipConfiguration() {
        // True whenever the user carries any SIP configuration, whether or not the org has SIP.
        return !StringUtils.isEmpty(getSipConfiguration());
    }

    /**
     * The user's SIP line is registered with the org's PBX.
     */
    @Override
    public boolean isPBXConnected() {
        return getCurrentUser().isSipRegistered();
    }

    @Override
    public boolean isVoiceMailEnabled() {
        // Same answer as hasSipVoicemail(): SIP must be enabled and the configuration must hold a
        // non-empty SipVoicemail.
        return hasSipVoicemail();
    }

    /**
     * Voicemail can be reached only while the PBX is connected.
     */
    @Override
    public boolean isVoiceMailAvailable() {
        return isPBXConnected();
    }

    @Override
    public boolean hasOrganization() {
        return isOrgUser();
    }

    /**
     * The org's bots as Bots, with the name and resource url each one has in the org
     * (RETRIEVE_LIST group_bot_users, like fetchAllBots).
     */
    @Override
    public void fetchBots(final Callback<List<Bot>> callback) {
        // The org id is read once and captured, so the request, every Bot's object id and the
        // property queries all use the same value even if the user's org changes before the reply.
        final String orgId = getOrgId();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.put("property", "group_bot_users");
        Log.d(TAG, "fetchBots(), request={}", req);
        api.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String replyRequestId) {
                // A failed reply is reported and handling stops there.
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                List<Bot> bots = new ArrayList<>();
                ResponseData data = response.getData();
                // A missing data object or list completes with an empty list.
                List<ResponseData> items = data == null ? null : data.getList("group_bot_users");
                if (items != null) {
                    for (ResponseData item : items) {
                        String botId = item.getString("id");
                        Bot bot = new Bot();
                        bot.setId(botId);
                        bot.setObjectId(orgId);
                        // Name and url are per-bot properties, read with the bot id as item id
                        // under the org when the reply arrives.
                        bot.setName(api.buildQuery(orgId, botId, "name"));
                        bot.setUrl(api.buildQuery(orgId, botId, "url"));
                        bots.add(bot);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(bots);
                }
            }
        });
    }
}
