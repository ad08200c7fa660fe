/*
 * Carries out the flow operations on the to-do given to init. init must be called first, because
 * each request is built from that to-do's object id and id. Field changes, comments and attachment
 * changes each become one async SdkService request, and send tells the flow listener of every
 * success before the caller's callback. Attachments are kept as the to-do's list of reference ids:
 * each change rebuilds the whole list from the held to-do's attachments and sends it back.
 * initialize subscribes a FeedManager to the binder's feeds and filters them down to this to-do
 * for the activity listener; cleanup releases it.
 */
package com.belrazo.binder.logic.interactor;

import android.net.Uri;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.account.FileUploader;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.NamedItem;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * FlowInteractor on the core: the to-do's fields through UPDATE_TODO, its comments through the
 * binder's comment requests (tagged with the to-do id), its attachments as the to-do's
 * "references", and its activity as the binder feeds that name the to-do.
 */
public class FlowInteractorImpl implements FlowInteractor {
    private static final String TAG = "FlowInteractorImpl";
    /** How many of the binder's latest feeds are searched for the to-do's activity. */
    private static final int FEED_WINDOW = 1000;

    private final SdkService sdk = SdkProvider.getSdkService();
    private TodoItem2 todo;
    private FlowListener flowListener;
    private ActivityListener activityListener;
    private ReferenceListener referenceListener;
    private TodoListener todoListener;
    /**
     * Created by initialize and dropped by cleanup. While it is null, loadFeeds and refresh answer
     * "not initialized".
     */
    private FeedManager feedManager;

    @Override
    public void init(TodoItem2 todo, FlowListener flowListener, ActivityListener activityListener,
                     ReferenceListener referenceListener, TodoListener todoListener) {
        this.todo = todo;
        this.flowListener = flowListener;
        this.activityListener = activityListener;
        this.referenceListener = referenceListener;
        this.todoListener = todoListener;
    }

    @Override
    public void initialize(Callback<Void> callback) {
        // The to-do must carry both an id and an object id: feeds are matched by the id, and the
        // binder is found by the object id. Otherwise the callback gets 404 and nothing is
        // subscribed.
        if (todo == null || TextUtils.isEmpty(todo.getId()) || TextUtils.isEmpty(todo.getObjectId())) {
            if (callback != null) {
                callback.onError(404, "no to-do");
            }
            return;
        }
        Board board = new Board();
        board.setObjectId(todo.getObjectId());
        feedManager = new FeedManager();
        // the binder's feeds as they come (FeedManager names created feeds onChatsUpdated, updated
        // ones onChatsRemoved, deleted ones onChatsAdded): those of this to-do are its activity
        feedManager.subscribeMessages(board, new ChatService.ChatListener() {
            @Override
            public void onChatsReady() {
            }

            @Override
            public void onChatsUpdated(List<Feed> chats) {
                if (activityListener != null && !ofTodo(chats).isEmpty()) {
                    activityListener.onActivitiesCreated(ofTodo(chats));
                }
            }

            @Override
            public void onChatsRemoved(List<Feed> chats) {
                if (activityListener != null && !ofTodo(chats).isEmpty()) {
                    activityListener.onActivitiesUpdated(ofTodo(chats));
                }
            }

            @Override
            public void onChatsAdded(List<Feed> chats) {
                if (activityListener != null) {
                    activityListener.onActivitiesDeleted(chats);
                }
            }
        });
        // The callback completes as soon as the load is started; loadAllChats gets no callback, so
        // its outcome is not awaited.
        feedManager.loadAllChats(null);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Reloads the activity and hands it to the activity listener as updated.
     */
    @Override
    public void refresh(final Callback<Void> callback) {
        // refresh works through loadFeeds, so before initialize it fails with "not initialized".
        loadFeeds(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                // Feeds reach the activity listener only when some of them name the to-do, but the
                // flow listener is told on every success.
                if (activityListener != null && !feeds.isEmpty()) {
                    activityListener.onActivitiesUpdated(feeds);
                }
                if (flowListener != null) {
                    flowListener.onFlowTodoUpdated();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Keeps, in their given order, the feeds whose to-do has this to-do's id. Null feeds or no
     * to-do give an empty list, never null, which refresh relies on when it calls isEmpty.
     */
    private List<Feed> ofTodo(Collection<Feed> feeds) {
        List<Feed> result = new ArrayList<>();
        if (feeds != null && todo != null) {
            for (Feed feed : feeds) {
                TodoItem item = feed.getTodo();
                if (item != null && TextUtils.equals(item.getId(), todo.getId())) {
                    result.add(feed);
                }
            }
        }
        return result;
    }

    @Override
    public void loadFeeds(final Callback<List<Feed>> callback) {
        if (feedManager == null) {
            if (callback != null) {
                callback.onError(404, "not initialized");
            }
            return;
        }
        // Searches the binder's latest FEED_WINDOW feeds and hands on only this to-do's; activity
        // outside that window is not found.
        feedManager.searchChats(null, FEED_WINDOW, 0, new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> feeds) {
                if (callback != null) {
                    callback.onCompleted(ofTodo(feeds));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void loadReferences(Callback<List<NamedItem>> callback) {
        // Built from the held to-do's attachments, with no request: each item has just the
        // reference id and the to-do's object id.
        List<NamedItem> items = new ArrayList<>();
        for (String id : references()) {
            NamedItem item = new NamedItem();
            item.setId(id);
            item.setObjectId(todo.getObjectId());
            items.add(item);
        }
        if (callback != null) {
            callback.onCompleted(items);
        }
    }

    @Override
    public void addReference(NamedItem item, final Callback<List<Todo2>> callback) {
        // A null item returns without calling the callback.
        if (item == null) {
            return;
        }
        List<String> ids = references();
        // An id that is already referenced completes at once with an empty list and sends nothing.
        // A success also answers with an empty list.
        if (ids.contains(item.getId())) {
            if (callback != null) {
                callback.onCompleted(Collections.<Todo2>emptyList());
            }
            return;
        }
        ids.add(item.getId());
        sendReferences(ids, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (callback != null) {
                    callback.onCompleted(Collections.<Todo2>emptyList());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void createReferences(List<? extends BaseEntity> files, List<BinderPage> pages, Callback<Void> callback) {
        // Files and pages are merged into the current reference ids, skipping ids already there.
        // With references [a, b] and files [b, c], the list [a, b, c] is sent. The whole list goes
        // out as the to-do's references.
        List<String> ids = references();
        List<BaseEntity> added = new ArrayList<>();
        if (files != null) {
            added.addAll(files);
        }
        if (pages != null) {
            added.addAll(pages);
        }
        for (BaseEntity entity : added) {
            if (!ids.contains(entity.getId())) {
                ids.add(entity.getId());
            }
        }
        sendReferences(ids, callback);
    }

    @Override
    public void deleteFlowAttachment(ReferenceFileList item, Callback<Void> callback) {
        List<String> ids = references();
        if (item != null) {
            // List.remove(Object) drops the first matching id; a null item resends the list
            // unchanged.
            ids.remove(item.getId());
        }
        sendReferences(ids, callback);
    }

    @Override
    public void uploadFile(Folder folder, Uri uri, String name, Callback<TodoReference> callback) {
        // With no to-do there is no uploader, and the callback is never called.
        FileUploader uploader = uploader();
        if (uploader != null) {
            uploader.uploadResourceFile(folder, uri, name, true, null, referenceOf(callback));
        }
    }

    @Override
    public void uploadFileFromPath(Folder folder, String path, String name, Callback<TodoReference> callback) {
        FileUploader uploader = uploader();
        if (uploader != null) {
            uploader.uploadResourceFile(folder, path, name, true, null, referenceOf(callback));
        }
    }

    /**
     * With no comment a new comment is posted on the to-do; with one, that comment is edited. When
     * originalText is set, text is its rich form.
     */
    @Override
    public void sendCommentText(CommentEntry comment, String text, String originalText, List<String> mentionedUserIds, Callback<Void> callback) {
        Request req = request(comment == null ? "CREATE_COMMENT" : "UPDATE_COMMENT");
        if (req == null) {
            return;
        }
        req.put("todo_id", todo.getId());
        if (comment != null) {
            req.put("comment_id", comment.getId());
            req.put("is_modified", true);
        }
        if (originalText != null) {
            req.put("text", originalText);
            req.put("rich_text", text);
        } else {
            req.put("text", text);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.put("mentioned_user_ids", mentionedUserIds);
        }
        send(req, callback);
    }

    @Override
    public void deleteComment(CommentEntry comment, Callback<Void> callback) {
        Request req = request("DELETE_COMMENT");
        // A null comment returns without a request or a callback.
        if (req == null || comment == null) {
            return;
        }
        req.put("comment_id", comment.getId());
        send(req, callback);
    }

    @Override
    public void updateTodo(String name, List<String> mentionedUserIds, String note, boolean flagged, Callback<Void> callback) {
        Request req = todoRequest();
        if (req == null) {
            return;
        }
        if (name != null) {
            req.put("name", name);
        }
        if (note != null) {
            req.put("note", note);
        }
        // The flag is always sent, so a call that only renames also sets is_marked to flagged.
        // Name and note are sent only when they are not null.
        req.put("is_marked", flagged);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            // Only the first mentioned user becomes the assignee: mentions [u1, u2] send
            // assignee_user_id u1.
            req.put("assignee_user_id", mentionedUserIds.get(0));
        }
        send(req, callback);
    }

    @Override
    public void assignTo(UserInfo assignee, Callback<Void> callback) {
        Request req = todoRequest();
        if (req == null) {
            return;
        }
        // no assignee: the to-do is unassigned
        req.put("assignee_user_id", assignee == null ? "" : assignee.getUserId());
        send(req, callback);
    }

    @Override
    public void setDueDate(long dueTimeInMillis, Callback<Void> callback) {
        // The time goes out unchanged, in milliseconds.
        update("due_date", dueTimeInMillis, callback);
    }

    @Override
    public void setRemindMe(long timeInMillis, Callback<Void> callback) {
        update("my_reminder_time", timeInMillis, callback);
    }

    @Override
    public void completeTodo(boolean completed, Callback<Void> callback) {
        update("is_completed", completed, callback);
    }

    @Override
    public void setFlagged(boolean flagged, String name, List<String> mentionedUserIds, Callback<Void> callback) {
        // Passing a null note leaves the note out of the request.
        updateTodo(name, mentionedUserIds, null, flagged, callback);
    }

    @Override
    public void setBookmark(boolean bookmarked, Callback<Void> callback) {
        update("is_bookmarked", bookmarked, callback);
    }

    @Override
    public void cleanup() {
        // After this, loadFeeds and refresh answer "not initialized", and replies still in flight
        // reach no listener.
        if (feedManager != null) {
            feedManager.cleanup();
            feedManager = null;
        }
        flowListener = null;
        activityListener = null;
        referenceListener = null;
        todoListener = null;
    }

    /**
     * Returns a fresh, mutable list on each call, so callers can add or remove ids without
     * touching the to-do. It reflects the attachments as held on the to-do object.
     */
    private List<String> references() {
        List<String> ids = new ArrayList<>();
        if (todo != null) {
            for (ReferenceFileList ref : todo.getAttachments()) {
                ids.add(ref.getId());
            }
        }
        return ids;
    }

    /**
     * The complete id list is sent under references in an UPDATE_TODO. A missing to-do returns
     * without calling the callback.
     */
    private void sendReferences(final List<String> ids, final Callback<Void> callback) {
        Request req = todoRequest();
        if (req == null) {
            return;
        }
        req.put("references", ids);
        send(req, callback);
    }

    private FileUploader uploader() {
        if (todo == null) {
            return null;
        }
        Board board = new Board();
        board.setObjectId(todo.getObjectId());
        // A new ChatFileCreator is made for each upload, bound to a Board holding only the to-do's
        // object id.
        FileUploader uploader = new ChatFileCreator();
        uploader.setBinder(board);
        return uploader;
    }

    /**
     * An uploaded file is attached to the to-do; the callback hears the reference.
     */
    private Callback<Document2> referenceOf(final Callback<TodoReference> callback) {
        return new Callback<Document2>() {
            @Override
            public void onCompleted(Document2 file) {
                // The reference is built before attaching, so the nested callback can hand it
                // over; it carries the file's id and object id.
                final TodoReference reference = new TodoReference();
                reference.setId(file.getId());
                reference.setObjectId(file.getObjectId());
                // The uploaded file is added to the references. If attaching fails, the caller
                // gets that error instead of the reference.
                createReferences(Collections.singletonList(file), null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        if (callback != null) {
                            callback.onCompleted(reference);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        };
    }

    /**
     * Sends one field of the to-do in an UPDATE_TODO; due date, reminder, completion and bookmark
     * all use it.
     */
    private void update(String key, Object value, Callback<Void> callback) {
        Request req = todoRequest();
        if (req == null) {
            return;
        }
        req.put(key, value);
        send(req, callback);
    }

    /**
     * Names the to-do by item id, on top of the binder object id that request sets.
     */
    private Request todoRequest() {
        Request req = request("UPDATE_TODO");
        if (req != null) {
            req.setItemId(todo.getId());
        }
        return req;
    }

    /**
     * Returns null, with a warning, when there is no to-do; every caller then returns without
     * calling its callback.
     */
    private Request request(String method) {
        if (todo == null) {
            Log.w(TAG, "{}: no to-do", method);
            return null;
        }
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        return req;
    }

    private void send(Request req, final Callback<Void> callback) {
        Log.d(TAG, "send(), req={}", req);
        // With no callback, a success still reaches the flow listener.
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // the to-do (or its activity) changed: the flow listener shows it again
                if (response.isSuccess() && flowListener != null) {
                    flowListener.onFlowTodoUpdated();
                }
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
}
