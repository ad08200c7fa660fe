/*
 * Keeps at most one live server subscription to the user's audit log and turns each pushed entry
 * into a LogEvent for the single registered LogListener. subscribe() creates a random request id,
 * registers a callback under it with the SDK client and sends a long request. Pushes arrive
 * through the callback's onResponse and go to handleAuditLog. unsubscribe() sends the matching
 * cancel request, drops the registration and clears the id, so the id doubles as the "subscribed"
 * flag.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService;
import com.belrazo.binder.core.account.AppSession;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuditLogSubscriber {
    private static final String TAG = "AuditLogSubscriber";
    /**
     * Volatile so the double-checked lookup in getInstance sees a fully constructed instance.
     */
    private static volatile AuditLogSubscriber instance;
    private SdkService client = SdkProvider.getSdk();
    /**
     * Null or empty means no subscription is open; set by subscribe and cleared by unsubscribe.
     */
    private String subscriptionId;
    private LogListener listener;

    /**
     * The second null check inside the lock stops two callers that both passed the first check
     * from each constructing an instance.
     */
    public static AuditLogSubscriber getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AuditLogSubscriber();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while an id is held, so repeated calls send no duplicate subscription.
     */
    public void subscribe() {
        if (StringUtils.isEmpty(subscriptionId)) {
            subscriptionId = UUID.randomUUID().toString();
            Request req = new Request("SUBSCRIBE_USER_AUDIT_LOG");
            req.setRequestId(subscriptionId);
            req.setTarget(client.getSdkVersion());

            SdkService.RequestCallback callback = new SdkService.RequestCallback() {

                @Override
                public void onRequest(Response response, String msg) {
                    // The subscription reply itself is not needed
                }

                @Override
                public void onResponse(Response response, String msg) {
                    handleAuditLog(response);
                }
            };
            // Registered under the same id that the request carries, before sending, so replies to
            // this request can be routed to the callback.
            client.registerSubscribeListener(subscriptionId, callback);
            Log.i(TAG, "subscribe: req={}", req);
            client.sendLongRequest(req);
        }
    }

    /**
     * Replaces any earlier listener; with null, pushes are still received but dropped.
     */
    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            Log.i(TAG, "cleanup");
            Request req = new Request("UNSUBSCRIBE_USER_AUDIT_LOG");
            req.setRequestId(subscriptionId);
            req.setTarget(client.getSdkVersion());
            // No result callback, so the cancel reply is not awaited.
            client.requestAsync(req, null);
            client.unregisterLongRequest(subscriptionId);
            // Clearing the id lets a later subscribe() open a new subscription.
            subscriptionId = null;
        }
    }

    /**
     * Nothing is reported when the status is not SUCCESS, when the data is missing or when it has
     * no audit_log object.
     */
    private void handleAuditLog(Response response) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                ResponseData audit_log = data.getObject("audit_log");
                if (audit_log != null) {
                    Map<String, String> extras = new HashMap<>();
                    int action_id = audit_log.getInt("action_id");
                    String board_id = audit_log.getString("board_id");
                    long feed_id = audit_log.getLong("feed_id");

                    ResponseData extra_info = audit_log.getObject("extra_info");
                    if (extra_info != null) {
                        List<String> keys = extra_info.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                String value = extra_info.getString(key);
                                // Null or empty values are skipped, so {"a":"x","b":""} yields
                                // extras {a=x}.
                                if (!StringUtils.isEmpty(value)) {
                                    extras.put(key, value);
                                }
                            }
                        }
                    }

                    LogEvent event = new LogEvent();
                    event.level = action_id;
                    event.message = board_id;
                    event.timestamp = feed_id;
                    event.extras = extras;
                    // Without a listener the built event is discarded.
                    if (listener != null) {
                        listener.onLogEvent(event);
                    }

                }
            }
        }
    }
}
