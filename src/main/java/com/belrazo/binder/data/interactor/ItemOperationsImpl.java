/*
 * Works on the to-dos of a single binder through the core SdkService. subscribeBoard has to run
 * first, since it stores the board that loadItems, createItem and toTodo read. With a listener it
 * also opens a long RETRIEVE_LIST request, whose replies handleUpdate sorts into added, changed
 * and removed batches. createItem and the update path (moveItem, completeItem) tell the same
 * listener about their own successful changes before answering their callback. cleanup closes the
 * long request and drops the listener.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ItemOperations;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

/**
 * The to-dos of one binder: list, create (CREATE_TODO), complete and reorder (UPDATE_TODO). A change
 * made here, or anywhere while the board is subscribed with a listener, is told to that listener.
 */
public class ItemOperationsImpl implements ItemOperations {

    private static final String TAG = "ItemOperationsImpl";

    private final SdkService sdk = SdkProvider.getService();
    private Board board;
    private ItemListener listener;
    /**
     * Serves both as the request id of the long request and as the key its reply listener is
     * registered under, so cleanup can unregister it; null while nothing is subscribed.
     */
    private String subscriptionId;

    @Override
    public void cleanup() {
        // Cleared first so that replies still in flight find no listener: handleUpdate and the
        // result callbacks then skip the listener.
        listener = null;
        if (subscriptionId != null) {
            sdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * With a listener, the board's to-dos are watched (RETRIEVE_LIST todos as a long request): each
     * to-do added, changed or removed, from here or elsewhere, is told to it.
     */
    @Override
    public void subscribeBoard(Board board, ItemListener listener) {
        this.board = board;
        this.listener = listener;
        // Without a listener only the board is kept: loads, creates and updates still work, but no
        // long request is opened.
        if (listener == null) {
            return;
        }
        subscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String reqId) {
            }

            @Override
            public void onReply(Response response, String reqId) {
                handleUpdate(response);
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        // The subscribe flag and the shared id are what send later replies to handleUpdate instead
        // of giving a one-shot result.
        req.setSubscribe(true);
        req.setObjectId(board.getObjectId());
        req.put("property", "todos");
        Log.d(TAG, "subscribeBoard(), req={}", req);
        sdk.request(req);
    }

    private void handleUpdate(Response response) {
        ResponseData data = response.getData();
        List<ResponseData> list = data != null ? data.getList("todos") : null;
        if (listener == null || list == null || response.getStatus() != Response.ResponseStatus.SUCCESS) {
            return;
        }
        List<TodoItem> added = new ArrayList<>();
        List<TodoItem> changed = new ArrayList<>();
        List<TodoItem> removed = new ArrayList<>();
        for (ResponseData item : list) {
            String operation = item.getString("operation");
            TodoItem todo = toTodo(item.getString("id"));
            if ("ADD".equals(operation)) {
                added.add(todo);
            } else if ("UPDATE".equals(operation)) {
                changed.add(todo);
            } else if ("DELETE".equals(operation)) {
                removed.add(todo);
            }
        }
        if (!added.isEmpty()) {
            listener.onItemsAdded(added);
        }
        // Checked again because the listener's own onItemsAdded can run cleanup, which nulls it.
        if (!changed.isEmpty() && listener != null) {
            listener.onItemsChanged(changed);
        }
        if (!removed.isEmpty() && listener != null) {
            listener.onItemsRemoved(removed);
        }
    }

    @Override
    public void loadItems(final Callback<List<TodoItem>> callback) {
        // A one-shot RETRIEVE_LIST without the subscribe flag, so it answers once with the board's
        // current to-dos.
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getObjectId());
        req.put("property", "todos");
        Log.d(TAG, "loadItems(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                    return;
                }
                List<TodoItem> todos = new ArrayList<>();
                ResponseData data = response.getData();
                List<ResponseData> list = data != null ? data.getList("todos") : null;
                if (list != null) {
                    for (ResponseData item : list) {
                        todos.add(toTodo(item.getString("id")));
                    }
                }
                if (callback != null) {
                    callback.onCompleted(todos);
                }
            }
        });
    }

    @Override
    public void reloadItems(Callback<List<TodoItem>> callback) {
        loadItems(callback);
    }

    /**
     * Creates a to-do named name, with an optional note; the first mentioned user becomes its
     * assignee on the server.
     */
    @Override
    public void createItem(String name, String note, List<String> mentionedUserIds, final Callback<TodoItem3> callback) {
        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());
        req.put("name", name);
        // An empty note and an empty mention list are left out of the request rather than sent
        // empty.
        if (note != null && !note.isEmpty()) {
            req.put("note", note);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.put("mentioned_user_ids", mentionedUserIds);
        }
        Log.d(TAG, "createItem(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                    return;
                }
                ResponseData data = response.getData();
                TodoItem3 item = data != null ? toTodo(data.getString("todo_id")) : null;
                if (item != null && listener != null) {
                    listener.onItemsAdded(Collections.<TodoItem>singletonList(item));
                }
                if (callback != null) {
                    callback.onCompleted(item);
                }
            }
        });
    }

    @Override
    public void moveItem(TodoItem src, TodoItem dest, Callback<Void> callback) {
        // Sets src's order number to dest's. If dest has order 5, src is sent with order_number 5;
        // dest itself is not changed here.
        update(src, "order_number", dest.getOrderNumber(), callback);
    }

    @Override
    public void completeItem(TodoItem item, boolean completed, Callback<Void> callback) {
        update(item, "is_completed", completed, callback);
    }

    /**
     * One UPDATE_TODO carrying a single field, addressed by the item's own object id and id rather
     * than by the stored board. On success the listener hears the same item object it was given,
     * unchanged locally, and then the callback gets null.
     */
    private void update(final TodoItem item, String key, Object value, final Callback<Void> callback) {
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(item.getObjectId());
        req.setItemId(item.getId());
        req.put(key, value);
        Log.d(TAG, "update(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                    return;
                }
                if (listener != null) {
                    listener.onItemsChanged(Collections.singletonList(item));
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Carries ids only; every other field of the to-do is left unset.
     */
    private TodoItem3 toTodo(String id) {
        TodoItem3 todo = new TodoItem3();
        todo.setObjectId(board.getObjectId());
        todo.setId(id);
        return todo;
    }
}
