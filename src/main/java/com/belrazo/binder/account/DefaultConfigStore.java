/*
 * Keeps an in-memory copy of the org's tags, read through the SdkService, and serves lookups from
 * it. Construction tries to subscribe straight away. When the org id is still empty, the store
 * marks itself ready and stays unsubscribed, and every later getTag tries again. Each reply or
 * push is compared with the copy, and only entries whose value changed are passed to the
 * listeners. cleanup ends the subscription and drops the listeners; a later getTag subscribes
 * again.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's settings for the signed-in user's org: the org's tags (items with "key" and
 * "value"), kept up to date by a subscription. Listeners hear each tag that changes. Without an
 * org every setting reads as its default.
 */
public class DefaultConfigStore implements ConfigProvider {
    private static final String TAG = "DefaultConfigStore";

    private final SdkService sdk;
    /**
     * Tag key to value, guarded by this; an entry stays until a reply gives the same key a
     * different value.
     */
    private final Map<String, String> tags = new HashMap<>();
    private final List<BaseEntity.PropertyListener> listeners = new ArrayList<>();
    private String orgId;
    private String subscriptionId;
    /**
     * Becomes true after the first reply, whether or not it succeeded, or at once when there is no
     * org.
     */
    private boolean ready;

    public DefaultConfigStore() {
        sdk = SdkProvider.getSdkService();
        subscribe();
    }

    private void subscribe() {
        orgId = sdk.buildQuery(sdk.getSdkVersion(), "", "org_id");
        // With no org the store answers only defaults. Leaving subscriptionId null makes getTag
        // retry.
        if (StringUtils.isEmpty(orgId)) {
            ready = true;
            return;
        }
        subscriptionId = UUID.randomUUID().toString();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(orgId);
        req.setSubscribe(true);
        req.put("property", "tags");
        // Both callbacks handle the response the same way, so the first answer and later pushes
        // follow the same path.
        sdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                onTags(response);
            }

            @Override
            public void onReply(Response response, String requestId) {
                onTags(response);
            }
        });
        Log.d(TAG, "subscribe(), req={}", req);
        sdk.sendLongRequest(req);
    }

    /**
     * Example: with {"API_Host": "a"} stored, a reply listing API_Host = "a" and Web_Host = "b"
     * stores Web_Host and notifies only ("Web_Host", "b"). A failed reply changes no tags but
     * still marks the store ready.
     */
    private void onTags(Response response) {
        List<BaseEntity.PropertyListener> toNotify;
        List<String[]> changed = new ArrayList<>();
        synchronized (this) {
            ready = true;
            ResponseData data = response.isSuccess() ? response.getData() : null;
            List<ResponseData> list = data == null ? null : data.getList("tags");
            if (list != null) {
                for (ResponseData item : list) {
                    // Each tag is an item of the org, read like AppSession's KeyValueEntity tags.
                    String key = sdk.buildQuery(orgId, item.getString("id"), "key");
                    String value = sdk.buildQuery(orgId, item.getString("id"), "value");
                    // Items with a null key are skipped. The StringUtils comparison also counts
                    // null to non-null as a change.
                    if (key != null && !StringUtils.equals(tags.get(key), value)) {
                        tags.put(key, value);
                        changed.add(new String[] {key, value});
                    }
                }
            }
            // Listeners are copied under the lock and then called with the lock released, so add
            // or cleanup during a notification does not change this round.
            toNotify = new ArrayList<>(listeners);
        }
        for (String[] kv : changed) {
            for (BaseEntity.PropertyListener listener : toNotify) {
                listener.onStringChanged(kv[0], kv[1]);
            }
        }
    }

    @Override
    public synchronized void addListener(BaseEntity.PropertyListener listener) {
        // Null and duplicate listeners are ignored. A new listener hears only later changes, not
        // the values already stored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public String getApiHost() {
        // Null when the tag has not arrived, so callers must allow for a missing host.
        return getTag("API_Host", null);
    }

    @Override
    public String getWebHost() {
        return getTag("Web_Host", null);
    }

    @Override
    public synchronized boolean isReady() {
        return ready;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return getTag(key, defaultValue);
    }

    @Override
    public synchronized String getTag(String key, String defaultValue) {
        // Runs under the store's lock, so two threads cannot both start a subscription.
        if (subscriptionId == null) {
            // Made before anyone signed in: subscribe once the user (and so the org) is known.
            subscribe();
        }
        String value = tags.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A value that is not a number reads as the default.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        // The value is trimmed before parsing, so " 42 " gives 42, while "4x" or an empty value
        // gives defaultValue.
        String value = getTag(key, null);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public synchronized void cleanup() {
        // UNSUBSCRIBE_GROUP reuses the subscription's request id and has no reply handler.
        // Unregistering stops further pushes from reaching onTags.
        if (subscriptionId != null) {
            Request req = new Request("UNSUBSCRIBE_GROUP");
            req.setRequestId(subscriptionId);
            sdk.requestAsync(req, null);
            sdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
        // The tags themselves are kept, so lookups still return the last known values after
        // cleanup.
        listeners.clear();
    }
}
