package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The to-do service the program creates for one to-do, chosen with subscribePage: complete it
 * (setNotifications), flag it (setArchived), delete it (deleteAll), copy it into another binder
 * (removeMember), edit or delete one of its comments (addMembers, deleteBinder) and attach files or
 * pages to it (updateConversations). The other operations of BinderService have no caller and are
 * not served.
 */
public class DefaultBinderService implements BinderService {
    private static final String TAG = "DefaultBinderService";

    private final SdkService sdk = SdkProvider.getSdkService();
    /**
     * The target of every request except the copy in removeMember, where it only supplies the name
     * and note.
     */
    private TodoItem3 todo;
    private BinderListener listener;

    @Override
    public void subscribePage(TodoItem3 binder, BinderListener listener) {
        this.todo = binder;
        this.listener = listener;
    }

    @Override
    public void setNotifications(boolean on, Callback<Void> callback) {
        // Sets the to-do's "is_completed" field to the given flag.
        send("UPDATE_TODO", "is_completed", on, callback);
    }

    @Override
    public void setArchived(boolean archived, Callback<Void> callback) {
        // Sets the to-do's "is_marked" field to the given flag.
        send("UPDATE_TODO", "is_marked", archived, callback);
    }

    @Override
    public void deleteAll(Callback<Void> callback) {
        // A null key adds no field, so the request carries only the to-do's ids.
        send("DELETE_TODO", null, null, callback);
    }

    @Override
    public void cleanup() {
        // After this, every request path finds no to-do and returns until subscribePage is called
        // again.
        todo = null;
        listener = null;
    }

    private void send(String method, String key, Object value, final Callback<Void> callback) {
        // A null request means no to-do is stored; newRequest has already logged it, and the
        // callback is not called.
        Request req = newRequest(method);
        if (req == null) {
            return;
        }
        if (key != null) {
            req.put(key, value);
        }
        send(req, callback);
    }

    private Request newRequest(String method) {
        // Example: a to-do with object id "B" and id "T" gives a request with a new UUID, object
        // id "B" and item id "T".
        if (todo == null) {
            Log.w(TAG, "{}: no to-do subscribed", method);
            return null;
        }
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        return req;
    }

    private void send(Request req, final Callback<Void> callback) {
        Log.d(TAG, "send(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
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
    public void loadFavorites(Callback<List<Feed>> callback) {
        // This and the other throwing overrides fail at once, before any request is built.
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadBinders(Callback<List<TodoReference>> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadById(long id, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameBinder(String title, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateConversations(List<BaseEntity> list, Callback<Void> callback) {
        Request req = newRequest("UPDATE_TODO");
        // A null or empty list sends nothing and leaves the callback uncalled.
        if (req == null || list == null || list.isEmpty()) {
            return;
        }
        List<String> references = new ArrayList<>();
        // Each entity's id is added in list order, so entities with ids "p1" and "f2" give
        // references ["p1", "f2"].
        for (BaseEntity entity : list) {
            references.add(entity.getId());
        }
        req.put("references", references);
        send(req, callback);
    }

    @Override
    public void addMembers(CommentEntry binder, String phone_number, List<String> emails, Callback<Void> callback) {
        Request req = newRequest("UPDATE_COMMENT");
        if (req == null || binder == null) {
            return;
        }
        // The comment is named by binder's id, and the phone_number argument becomes its new text.
        req.put("comment_id", binder.getId());
        req.put("text", phone_number);
        // Mentions are added only when the list has entries, so a null or empty list leaves any
        // earlier mentions out of the request.
        if (emails != null && !emails.isEmpty()) {
            req.put("mentioned_user_ids", emails);
        }
        req.put("is_modified", true);
        send(req, callback);
    }

    @Override
    public void deleteNote(UserInfo id, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteBinderSummary(TodoReference sid, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createBinder(String name, List<String> parties, String remark, long flag, Callback<CommentEntry> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeMember(UserBoard id, Callback<Void> callback) {
        // Both a stored to-do and a target are needed; otherwise it logs and returns without
        // calling the callback.
        if (todo == null || id == null) {
            Log.w(TAG, "copy: no to-do or no binder");
            return;
        }
        // Built without newRequest: the object id is the target board and no item id is set, so
        // the server creates a new to-do there that carries only this to-do's name and note.
        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(id.getBoardId());
        req.put("name", todo.getName());
        req.put("note", todo.getNote());
        send(req, callback);
    }

    @Override
    public void deleteBinder(CommentEntry binder, Callback<Void> callback) {
        // Uses the stored to-do's ids together with the comment's id; a null comment sends
        // nothing.
        Request req = newRequest("DELETE_COMMENT");
        if (req == null || binder == null) {
            return;
        }
        req.put("comment_id", binder.getId());
        send(req, callback);
    }

    @Override
    public void deleteById(long id, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteByKey(String key, Callback<Void> callback) {
        throw new UnsupportedOperationException();
    }
}
