package com.belrazo.binder.ui.call;

import app.meet.call.CallSession;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Starts a 1:1 call as a meet, or joins a meet's audio, and hands back the call session.
 */
public interface TaskEntity {
    void startCall(UserBoard binder, User toUser, String calleeName, CallConfig.MeetOptions callInfo,
                    ApiCallback<CallSession> callback);

    void joinCall(Meet meet, ApiCallback<CallSession> callback);
}
