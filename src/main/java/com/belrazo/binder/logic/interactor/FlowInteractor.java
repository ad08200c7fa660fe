/*
 * Declares the operations on a single to-do, together with four listener interfaces through which
 * changes are pushed. init hands over the to-do and those listeners. The remaining methods act on
 * that to-do, each answering through its own Callback, until cleanup ends the work.
 */
package com.belrazo.binder.logic.interactor;

import android.net.Uri;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.NamedItem;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;

/**
 * The work on one flow item (a to-do and what hangs on it): its activity feed, comments, attached
 * files and pages, and its fields (name, note, assignee, due date, reminder, flag, completion,
 * bookmark). Results arrive through Callback; a null callback is allowed everywhere.
 */
public interface FlowInteractor {

    /**
     * Hears about the to-do as a whole: completed, updated or deleted, and changes to its files.
     */
    interface FlowListener {
        void onCompletedFlow();

        void onFlowTodoUpdated();

        void onFlowDeleted();

        void onFlowFilesChanged(List<NamedItem> models);

        void onFlowFilesAdded(List<NamedItem> models);

        void onFlowFilesUpdated(List<NamedItem> models);
    }

    /**
     * Hears about the to-do's activity feeds as they are created, updated or deleted.
     */
    interface ActivityListener {
        void onActivitiesCreated(List<Feed> feeds);

        void onActivitiesUpdated(List<Feed> feeds);

        void onActivitiesDeleted(List<Feed> feeds);
    }

    interface ReferenceListener {
        void onReferenceFilesAdded(List<ReferenceFileList> models);

        void onReferenceFilesChanged(List<ReferenceFileList> models);

        void onReferenceFilesDeleted(List<ReferenceFileList> models);
    }

    interface TodoListener {
        void onFlowTodosLoaded(List<Todo2> models);

        void onFlowTodosChanged(List<Todo2> models);

        void onFlowTodosRemoved(List<Todo2> models);
    }

    void init(TodoItem2 todo, FlowListener flowListener, ActivityListener activityListener,
              ReferenceListener referenceListener, TodoListener todoListener);

    /**
     * Starts the work on the to-do given to init; the Callback reports that it is ready, or why it
     * cannot start.
     */
    void initialize(Callback<Void> callback);

    void refresh(Callback<Void> callback);

    void loadFeeds(Callback<List<Feed>> callback);

    void loadReferences(Callback<List<NamedItem>> callback);

    void addReference(NamedItem item, Callback<List<Todo2>> callback);

    /**
     * Attaches existing files and binder pages in one call.
     */
    void createReferences(List<? extends BaseEntity> files, List<BinderPage> pages, Callback<Void> callback);

    void deleteFlowAttachment(ReferenceFileList item, Callback<Void> callback);

    void uploadFile(Folder folder, Uri uri, String name, Callback<TodoReference> callback);

    void uploadFileFromPath(Folder folder, String path, String name, Callback<TodoReference> callback);

    void sendCommentText(CommentEntry comment, String text, String originalText, List<String> mentionedUserIds, Callback<Void> callback);

    void deleteComment(CommentEntry comment, Callback<Void> callback);

    void updateTodo(String name, List<String> mentionedUserIds, String note, boolean flagged, Callback<Void> callback);

    void assignTo(UserInfo assignee, Callback<Void> callback);

    void setDueDate(long dueTimeInMillis, Callback<Void> callback);

    void setRemindMe(long timeInMillis, Callback<Void> callback);

    void completeTodo(boolean completed, Callback<Void> callback);

    /**
     * Carries the name and mentions along with the flag, as updateTodo does.
     */
    void setFlagged(boolean flagged, String name, List<String> mentionedUserIds, Callback<Void> callback);

    void setBookmark(boolean bookmarked, Callback<Void> callback);

    /**
     * Ends the work on the to-do begun by init.
     */
    void cleanup();
}
