/*
 * Keeps one UserCallLog object per id in a shared cache, so the same entry keeps its identity
 * across list replies, pushes and create replies. subscribeCallLogs first calls reset, then
 * registers a long request: its first answer goes to the caller's callback through handleList, and
 * later pushes go to the listener through handleUpdate. retrieveCallLogs and the create, update
 * and delete calls are one-shot requests. All requests use the object id returned by
 * sdk.getSdkVersion().
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in user's call log in the core: the list is the user's "call_logs" property
 * (RETRIEVE_LIST, kept as a long request while subscribed; its updates carry ADD, UPDATE and
 * DELETE operations), entries are made, changed and removed with USER_CREATE_CALL_LOG,
 * USER_UPDATE_CALL_LOG and USER_DELETE_CALL_LOG. Each entry's fields are read from the core.
 */
public class LocalCallLogManager implements CallLogManager {
    private static final String TAG = "LocalCallLogManager";

    private final SdkService sdk = SdkProvider.getSdkService();
    /**
     * Id to entry in insertion order, guarded by this, because request callbacks and reset both
     * touch it.
     */
    private final Map<String, UserCallLog> callLogs = new LinkedHashMap<>();
    private CallLogManagerListener listener;
    private String subscriptionId;

    @Override
    public void init(UserInfo user, CallLogManagerListener listener) {
        // Only the listener is kept; the user argument is not stored.
        this.listener = listener;
    }

    @Override
    public void subscribeCallLogs(final Callback<List<UserCallLog>> callback) {
        // Drops any earlier subscription and the cache first, so only one long request stays
        // registered.
        reset();
        subscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String tag) {
                // The first answer fills the cache and reaches the callback; later pushes arrive
                // at onResponse and only the listener hears them.
                handleList(response, callback);
            }

            @Override
            public void onResponse(Response response, String tag) {
                handleUpdate(response);
            }
        });
        Request request = listRequest(subscriptionId);
        request.setSubscribe(true);
        sdk.sendLongRequest(request);
    }

    @Override
    public void retrieveCallLogs(final Callback<List<UserCallLog>> callback) {
        // A one-shot list with no subscription; its entries still enter the shared cache.
        sdk.requestAsync(listRequest(UUID.randomUUID().toString()), new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                handleList(response, callback);
            }
        });
    }

    private Request listRequest(String requestId) {
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(sdk.getSdkVersion());
        request.addParam("property", "call_logs");
        return request;
    }

    @Override
    public void createCallLog(CallLogRequest params, final Callback<UserCallLog> callback) {
        // params is read field by field, so it must not be null.
        Request request = new Request("USER_CREATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getSdkVersion());
        request.addParam("status", params.status);
        request.addParam("type", params.type);
        request.addParam("client_type", params.clientType);
        request.addParam("session_key", params.sessionId);
        request.addParam("board_id", params.boardId);
        request.addParam("peer_sip_address", params.sipAddress);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                // Success without data falls to the error branch, so the callback gets onError
                // with the response's code and message.
                if (response.isSuccess() && response.getData() != null) {
                    // The new id is looked up in the cache, so if a push has already added it, the
                    // caller gets that same object.
                    UserCallLog callLog = callLog(response.getData().getString("id"));
                    if (callback != null) {
                        callback.onCompleted(callLog);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateStatus(UserCallLog callLog, int status, Callback<Void> callback) {
        // Passes null for both the session key and the topic.
        updateStatusAndInfo(callLog, status, null, null, callback);
    }

    @Override
    public void updateStatusAndInfo(UserCallLog callLog, int status, String sessionKey, String topic,
                                    Callback<Void> callback) {
        Request request = itemRequest("USER_UPDATE_CALL_LOG", callLog);
        request.addParam("status", status);
        request.addParam("session_key", sessionKey);
        request.addParam("topic", topic);
        send(request, callback);
    }

    @Override
    public void deleteCallLog(UserCallLog callLog, Callback<Void> callback) {
        send(itemRequest("USER_DELETE_CALL_LOG", callLog), callback);
    }

    private Request itemRequest(String type, UserCallLog callLog) {
        Request request = new Request(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getSdkVersion());
        // callLog is dereferenced here, so update and delete need a non-null entry.
        request.setItemId(callLog.getId());
        return request;
    }

    private void send(Request request, final Callback<Void> callback) {
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                // A null callback is allowed; the reply is then dropped.
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void reset() {
        // Unregistering comes before clearing, so no push can refill the cache after the reset.
        if (!StringUtils.isEmpty(subscriptionId)) {
            sdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
        synchronized (this) {
            // Entries handed out earlier stay valid objects, but the next lookup of their ids
            // creates new instances.
            callLogs.clear();
        }
    }

    @Override
    public void cleanup() {
        reset();
        // The listener is cleared after the subscription ends, so later pushes cannot reach it.
        listener = null;
    }

    /**
     * Get or create: example, a list reply holding "a" and a later UPDATE for "a" both return the
     * same instance, while an unknown id gets a new entry with only its object id and id set.
     */
    private synchronized UserCallLog callLog(String id) {
        UserCallLog callLog = callLogs.get(id);
        if (callLog == null) {
            callLog = new UserCallLog();
            callLog.setObjectId(sdk.getSdkVersion());
            callLog.setId(id);
            callLogs.put(id, callLog);
        }
        return callLog;
    }

    private void handleList(Response response, Callback<List<UserCallLog>> callback) {
        // Failures reach only the callback; the listener hears nothing.
        if (!response.isSuccess()) {
            Log.w(TAG, "call logs: errorCode={}, message={}", response.getErrorCode(), response.getErrorMessage());
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
            return;
        }
        List<UserCallLog> result = new ArrayList<>();
        ResponseData data = response.getData();
        // No data completes with an empty list. Cached entries missing from the reply are not
        // removed.
        if (data != null) {
            for (ResponseData item : data.getList("call_logs")) {
                result.add(callLog(item.getString("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(result);
        }
    }

    private void handleUpdate(Response response) {
        // Failed pushes and pushes without data are dropped without a log.
        if (!response.isSuccess() || response.getData() == null) {
            return;
        }
        List<UserCallLog> created = new ArrayList<>();
        List<UserCallLog> updated = new ArrayList<>();
        List<UserCallLog> deleted = new ArrayList<>();
        for (ResponseData item : response.getData().getList("call_logs")) {
            String id = item.getString("id");
            String operation = item.getString("operation");
            // Operations other than ADD, UPDATE and DELETE are skipped. ADD of a cached id returns
            // the existing object.
            if ("ADD".equals(operation)) {
                created.add(callLog(id));
            } else if ("UPDATE".equals(operation)) {
                updated.add(callLog(id));
            } else if ("DELETE".equals(operation)) {
                UserCallLog callLog;
                synchronized (this) {
                    // A DELETE is reported only for an id that was cached, so deleting an unknown
                    // id changes nothing.
                    callLog = callLogs.remove(id);
                }
                if (callLog != null) {
                    deleted.add(callLog);
                }
            }
        }
        // The listener is read once, so a concurrent cleanup cannot clear it between the null
        // check and the calls.
        CallLogManagerListener l = listener;
        if (l == null) {
            return;
        }
        // Example: pushes [ADD x, DELETE y (cached), DELETE z (uncached), UPDATE x] give created
        // [x], updated [x] and deleted [y], reported in that order, with empty groups skipped.
        if (!created.isEmpty()) {
            l.onCallLogsCreated(created);
        }
        if (!updated.isEmpty()) {
            l.onCallLogsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            l.onCallLogsDeleted(deleted);
        }
    }
}
