/*
 * Decides how the join request built by joinMeet is sent once the user board for the meet key is
 * known. If the board shows the user as owner, the board is loaded through a BinderLoader and
 * RecordingLoadCallback sends the join. Any other result, including a failed query, sends the join
 * at once. The stored request and callback are passed on to that next step.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import app.config.sdk.protocol.Request;

class QueryMeetCallback implements Callback<UserBoard> {
    final LiveSessionInteractorImpl liveSession;
    final Request request;
    final Callback callback;

    QueryMeetCallback(LiveSessionInteractorImpl liveSession, Request request, Callback callback) {
        this.liveSession = liveSession;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onCompleted(UserBoard userBoard) {
        Log.d(LiveSessionInteractorImpl.getTag(), "queryMeet-onCompleted");

        if (userBoard != null && userBoard.isOwner()) {
            Log.i(LiveSessionInteractorImpl.getTag(), "queryMeet-onCompleted: i'm original host");
            BinderApi binderApi = new BinderLoader();
            binderApi.setListener((BinderApi.BinderListener) null);
            binderApi.loadSession(userBoard, new RecordingLoadCallback(this, binderApi));
        } else { // Otherwise send join request to the server
            liveSession.sendJoinRequest(request, callback);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // Send join request to the server directly if failed to query
        liveSession.sendJoinRequest(request, callback);
    }
}
