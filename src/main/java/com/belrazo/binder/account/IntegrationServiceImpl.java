/*
 * Keeps a cache of an organization's integration boards keyed by board id and reports their
 * changes to one IntegrationListener. subscribeUpdates must run first, since it stores the org id,
 * listener and SDK client that every later request uses. loadBoards opens a subscribed long
 * request for the org's boards: its first reply rebuilds the cache and goes to the caller's
 * callback, and later pushes either report single-board update events or add, update and remove
 * cached boards. addIntegration and removeIntegration send one-shot requests, and cleanup ends the
 * subscription.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderBoard;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IntegrationServiceImpl implements IntegrationService {
    private static final String TAG = "IntegrationServiceImpl";
    /**
     * Shared by the first reply and later pushes, so each board id maps to one BinderBoard object
     * across both.
     */
    private final Map<String, BinderBoard> boardsById = new HashMap<>();
    private IntegrationListener listener;
    /**
     * Id of the open long request; null means none is registered.
     */
    private String requestId;
    private String orgId;
    /**
     * Set only by subscribeUpdates, so every other method needs that call first.
     */
    private SdkService client;

    /**
     * Throws IllegalArgumentException for a null org id. It sends no request itself; boards arrive
     * only after loadBoards.
     */
    @Override
    public void subscribeUpdates(String orgId, IntegrationListener listener) {
        if (orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }
        this.orgId = orgId;
        this.listener = listener;
        this.client = SdkProvider.getSdk();
    }

    /**
     * Only drops the subscription; the cached boards and the listener are kept.
     */
    @Override
    public void cleanup() {
        unsubscribe();
    }

    @Override
    public void loadBoards(final Callback<List<BinderBoard>> callback) {
        // Drops any previous subscription first, so only one registered request feeds the cache at
        // a time.
        unsubscribe();

        Request req = new Request("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();

        // The first reply arrives through onRequest and goes to the caller's callback; later
        // pushes arrive through onResponse.
        SdkService.RequestCallback callback2 = new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String s) {
                handleRetrieveListResponse(response, callback);
            }

            @Override
            public void onResponse(Response response, String s) {
                handleRetrieveListUpdates(response);
            }
        };

        // The same id is set on the request below, which is how the SDK routes its replies to this
        // callback.
        client.registerSubscribeListener(requestId, callback2);
        req.setRequestId(requestId);
        req.setTarget(orgId);
        req.setSubscribe(true);
        req.put("property", "boards");
        Log.i(TAG, "subscribe(), req={}", req);
        client.sendLongRequest(req);
    }

    /**
     * Identifies the board by its group board sequence. The cache is not touched here, and with a
     * null callback the reply is ignored.
     */
    @Override
    public void addIntegration(BinderBoard board, Callback<Void> callback) {
        Request req = new Request("add_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTarget(orgId);
        req.put("integration_sequence", board.getGroupBoardSequence());
        client.requestAsync(req, toResponseHandler(callback));
    }

    @Override
    public void removeIntegration(BinderBoard board, Callback<Void> callback) {
        Request req = new Request("remove_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTarget(orgId);
        req.put("integration_sequence", board.getGroupBoardSequence());
        this.client.requestAsync(req, toResponseHandler(callback));
    }

    /**
     * On success the cache is cleared and rebuilt, so boards missing from this reply disappear and
     * duplicate ids collapse to one. The callback gets a copy of the cached values in HashMap
     * order, not reply order. A null response is only logged and the callback never fires.
     */
    private void handleRetrieveListResponse(Response response, Callback<List<BinderBoard>> callback) {
        if (response == null) {
            Log.w(TAG, "handleRetrieveListResponse(), no response");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            // Clear all caches
            boardsById.clear();

            ResponseData data = response.getData();
            List<ResponseData> boards = data.getList("boards");
            if (boards != null) {
                for (ResponseData board : boards) {
                    String id = board.getString("id");
                    BinderBoard existing = boardsById.get(id);
                    if (existing == null) {
                        existing = new BinderBoard(client, orgId, id);
                        boardsById.put(id, existing);
                    }
                }
            }

            if (callback != null) {
                List<BinderBoard> llist = new ArrayList<>(boardsById.values());
                callback.onCompleted(llist);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * With an "event" key, only GROUP_BOARD_UPDATE events are handled, each reported singly, and
     * the method returns without reading "boards". Otherwise each "boards" item is applied by its
     * operation.
     */
    private void handleRetrieveListUpdates(Response response) {
        if (response == null) {
            Log.w(TAG, "handleRetrieveListUpdates(), no response");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data == null) {
                return;
            }
            List<ResponseData> events = null;
            if (data.hasKey("event")) {
                events = data.getList("event");
                if (events != null) {
                    for (ResponseData event : events) {
                        String name = event.getString("name");
                        if ("GROUP_BOARD_UPDATE".equals(name)) {
                            String id = event.getString("group_board_id");
                            // Passed to the listener even when the id is not cached, in which case
                            // it is null.
                            BinderBoard board = boardsById.get(id);
                            if (listener != null) {
                                listener.onBoardUpdated(board);
                            }
                        }
                    }
                }
                return;
            }

            List<BinderBoard> added = new ArrayList<>();
            List<BinderBoard> updated = new ArrayList<>();
            List<BinderBoard> removed = new ArrayList<>();
            List<ResponseData> boards = data.getList("boards");
            if (boards != null) {
                for (ResponseData board : boards) {
                    String id = board.getString("id");
                    String op = board.getString("operation");
                    // ADD for an id already cached is reported as added again with the same
                    // object; other operation strings are ignored.
                    if ("ADD".equals(op)) {
                        BinderBoard _board = boardsById.get(id);
                        if (_board == null) {
                            _board = new BinderBoard(client, orgId, id);
                            boardsById.put(id, _board);
                        }
                        added.add(_board);
                    } else if ("UPDATE".equals(op)) {
                        BinderBoard _board = boardsById.get(id);
                        if (_board != null) {
                            updated.add(_board);
                        }
                    } else if ("DELETE".equals(op)) {
                        // DELETE removes the board from the cache; an unknown id is reported
                        // nowhere.
                        BinderBoard _board = boardsById.remove(id);
                        if (_board != null) {
                            removed.add(_board);
                        }
                    }
                }
            }

            // Reported in the order added, updated, removed, each only when non-empty. Example:
            // [ADD a, UPDATE b (cached), DELETE c (not cached)] give onBoardsAdded([a]) then
            // onBoardsUpdated([b]).
            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onBoardsAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onBoardsUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    listener.onBoardsRemoved(removed);
                }
            }
        }
    }

    /**
     * Only unregisters the local listener and sends no cancel request. Clearing the id makes
     * repeated calls no-ops.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            client.unregisterLongRequest(requestId);
            requestId = null;
        }
    }

    /**
     * Maps a reply to the Callback: SUCCESS calls onCompleted(null), any other status calls
     * onError with the reply's code and message, and a null reply is ignored. A null callback
     * yields a null handler, so the SDK gets no result callback.
     */
    private static SdkService.ResultCallback toResponseHandler(final Callback<Void> callback) {
        return callback != null ? new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String msg) {
                if (response == null) {
                    return;
                }
                if (Response.ResponseStatus.SUCCESS == response.getStatus()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } : null;
    }
}
