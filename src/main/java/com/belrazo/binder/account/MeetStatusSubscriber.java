/*
 * Tracks join activity for the meet given to bind by holding one long-running subscription keyed
 * by the meet's session key and turning each pushed update into MeetStatusListener calls. bind
 * must run before subscribe or unsubscribe, because both read the bound meet's session key.
 * subscribe makes a random id that serves as the request id and as the key for the update
 * callback. unsubscribe sends the matching cancel request under that same id, unregisters it and
 * clears it. The three fields are shared state between these calls.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.Log;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class MeetStatusSubscriber implements MeetSession2 {
    private static final String TAG = "MeetStatusSubscriber";
    /**
     * Holds the id from the latest subscribe, or null after unsubscribe; a non-empty value means a
     * subscription is open.
     */
    private String subscriptionId;
    private SdkService sdk;
    private Board meet;
    private MeetStatusListener listener;

    public MeetStatusSubscriber() {
        // The SDK is fetched once here and used by every request this instance sends.
        sdk = SdkProvider.getSdk();
    }

    @Override
    public void unsubscribe() {

        // Does nothing when no subscription is active, so a second call sends no request. The
        // unsubscribe reuses the subscription id as its request id and passes no callback. The id
        // is cleared afterwards so the next subscribe starts fresh.
        if (!StringUtils.isEmpty(subscriptionId)) {
            Request req = new Request("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(subscriptionId);
            req.addParam("meet_key", meet.getSessionKey());
            sdk.requestAsync(req, null);
            // Drops the long request that subscribe sent under this same id.
            sdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }

    }

    @Override
    public void bind(Board meet, MeetStatusListener listener) {
        this.meet = meet;
        this.listener = listener;
    }

    @Override
    public void subscribe() {

        Request req = new Request("SUBSCRIBE_MEET_JOIN_STATUS");
        // The same id keys the request, the update callback and the later unsubscribe, so all
        // three must stay equal.
        subscriptionId = UUID.randomUUID().toString();
        req.setRequestId(subscriptionId);
        req.addParam("meet_key", meet.getSessionKey());
        Log.i(TAG, "subscribe(), req={}", req);

        // The callback is registered under the id before the long request is sent, so it is in
        // place when the request goes out; onRequest and onResponse do nothing, and only onUpdate
        // acts.
        sdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String subscriptionId) {
            }

            @Override
            public void onUpdate(Response response, String subscriptionId) {
                // Updates with a non-success status are ignored, and so is a success with no data.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        // rosters
                        List<ResponseData> rosters = data.getObjectList("rosters");
                        if (rosters != null) {
                            for (ResponseData roster : rosters) {
                                String id = roster.getString("id");
                                String operation = roster.getString("operation");
                                // A Roster is built for each entry from the bound meet's id and
                                // the entry id, for example "r1" with operation DELETE gives
                                // onRosterRemoved; entries with any other operation are skipped.
                                Roster item = new Roster(sdk, meet.getId(), id);
                                if ("ADD".equals(operation)) {
                                    if (listener != null) {
                                        listener.onRosterAdded(item);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    if (listener != null) {
                                        listener.onRosterRemoved(item);
                                    }
                                }
                            }
                        }

                        // events
                        List<ResponseData> events = data.getObjectList("event");
                        // Events are read after the rosters of the same update, and only these
                        // three names reach the listener; any other name is dropped.
                        if (events != null) {
                            for (ResponseData event : events) {
                                String name = event.getString("name");
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(name)) {
                                    if (listener != null) {
                                        listener.onUserNotJoined();
                                    }
                                } else if ("MEET_ENDED".equals(name)) {
                                    if (listener != null) {
                                        listener.onMeetEnded();
                                    }
                                } else if ("MEET_STATUS_USER_DID_DECLINED".equals(name)) {
                                    if (listener != null) {
                                        listener.onUserDeclined();
                                    }
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onResponse(Response response, String subscriptionId) {
            }
        });

        // Sent last, after the callback for its id is registered.
        sdk.sendLongRequest(req);
    }


}
