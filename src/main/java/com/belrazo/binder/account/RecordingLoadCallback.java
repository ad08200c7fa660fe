/*
 * Finishes the owner path of a join. When the board load ends, it sets auto_recording on the
 * shared join request, from binderApi.isActive() on success or false on error. It then sends the
 * join through LiveSessionInteractorImpl and cleans up the loader, in that order for both
 * outcomes.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.core.BinderHandle;
import com.belrazo.util.Log;

class RecordingLoadCallback implements Callback<BinderHandle> {
    final QueryMeetCallback queryCallback;
    final BinderApi binderApi;

    RecordingLoadCallback(QueryMeetCallback queryCallback, BinderApi binderApi) {
        this.queryCallback = queryCallback;
        this.binderApi = binderApi;
    }

    @Override
    public void onCompleted(BinderHandle binderHandle) {

        Log.i(LiveSessionInteractorImpl.getTag(), "load: completed");
        // Load binder successfully, then start recording again if necessary.
        queryCallback.request.put("auto_recording", binderApi.isActive());

        // This request is the same object that QueryMeetCallback holds, changed in place above.
        queryCallback.liveSession.sendJoinRequest(queryCallback.request, queryCallback.callback);
        if (binderApi != null) {
            binderApi.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String desc) {
        Log.e(LiveSessionInteractorImpl.getTag(), "load: errorCode={}, message={}", errorCode, desc);
        // Disable auto recording when the binder failed to load
        queryCallback.request.put("auto_recording", false);

        // Send join request to the server
        queryCallback.liveSession.sendJoinRequest(queryCallback.request, queryCallback.callback);
        if (binderApi != null) {
            binderApi.cleanup();
        }
    }
}
