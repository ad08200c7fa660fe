package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;

import java.util.List;

public interface SyncRequester {
    <T extends BaseEntity> void send(String syncId, T entity, SyncCallback callback);

    interface SyncCallback {
        /**
         * Reports all changes from one sync in a single call, grouped by type, together with
         * realSyncId.
         */
        void onCompleted(List<Feed> addFeeds, List<BinderPage> updatePages, List<Document2> updateDocs, List<TodoItem3> updateTodos, String realSyncId);

        void onError(int error, String errorMsg);
    }
}
