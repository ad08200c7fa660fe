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

import java.util.List;
import java.util.UUID;

/**
 * The to-do service the program creates for one to-do, chosen with subscribePage: complete it
 * (setNotifications), flag it (setArchived) or delete it (deleteAll). The other operations of
 * BinderService have no caller and are not served.
 */
public class DefaultBinderService implements BinderService {
    private static final String TAG = "DefaultBinderService";

    private final SdkService sdk = SdkProvider.getSdkService();
    private TodoItem3 todo;
    private BinderListener listener;

    @Override
    public void subscribePage(TodoItem3 binder, BinderListener listener) {
        this.todo = binder;
        this.listener = listener;
    }

    @Override
    public void setNotifications(boolean on, Callback<Void> callback) {
        send("UPDATE_TODO", "is_completed", on, callback);
    }

    @Override
    public void setArchived(boolean archived, Callback<Void> callback) {
        send("UPDATE_TODO", "is_marked", archived, callback);
    }

    @Override
    public void deleteAll(Callback<Void> callback) {
        send("DELETE_TODO", null, null, callback);
    }

    @Override
    public void cleanup() {
        todo = null;
        listener = null;
    }

    private void send(String method, String key, Object value, final Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "{}: no to-do subscribed", method);
            return;
        }
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        if (key != null) {
            req.put(key, value);
        }
        Log.d(TAG, "send(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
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
        throw new UnsupportedOperationException();
    }

    @Override
    public void addMembers(CommentEntry binder, String phone_number, List<String> emails, Callback<Void> callback) {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteBinder(CommentEntry binder, Callback<Void> callback) {
        throw new UnsupportedOperationException();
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
