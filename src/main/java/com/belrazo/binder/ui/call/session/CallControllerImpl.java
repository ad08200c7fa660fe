/*
 * Starts or joins a meeting-backed call and delivers a CallSession to the caller's ApiCallback
 * once audio has joined, or passes any error to that same callback. startCall picks a topic and a
 * board ID, taking the board from the supplied options or from a lookup of the existing private
 * chat with the callee, then hands off to launchMeet. launchMeet starts the meet, as a scheduled
 * meet when a binder is given, and after audio joins calls queryMeetSession, which fetches the
 * session's board and builds the MeetCallSession. joinCall follows the same audio-join path for an
 * existing Meet. At each asynchronous step, a callback marked in canceledCallbacks stops the flow,
 * and the mark is cleared once it has been acted on.
 */
package com.belrazo.binder.ui.call.session;

import android.util.SparseBooleanArray;

import app.meet.call.CallSession;
import app.meet.call2.CallMeetSession;
import app.meet.call2.MeetCallSession;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.TaskEntity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.config.MeetConfig.StartOptions;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

public class CallControllerImpl implements TaskEntity {
    private static final String TAG = "CallControllerImpl";
    /**
     * Keyed by the callback's hashCode, with a true entry meaning that callback's call should be
     * abandoned at its next asynchronous checkpoint; entries are deleted once acted on, so a later
     * call reusing the same callback starts unmarked.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    /**
     * Null-safe; after the delete, SparseBooleanArray.get returns its default false for this key,
     * so isCallCanceled no longer reports the callback.
     */
    private void removeCanceledCallback(ApiCallback<CallSession> callback) {
        if (callback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * Callers return at once on true, so a canceled call never reaches onCompleted; the meet is
     * left before the mark is cleared, and each mark is therefore acted on only once.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> callback) {
        if (isCallCanceled(callback)) {
            MeetManager.getInstance().leaveMeetGracefully(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", callback);
            removeCanceledCallback(callback);
            return true;
        }
        return false;
    }

    /**
     * The result arrives asynchronously: errors from the chat lookup, meet start, audio join or
     * board query go to callback.onError, and success goes to callback.onCompleted from
     * queryMeetSession.
     */
    @Override
    public void startCall(
            UserBoard binder,
            User toUser,
            String calleeName,
            final CallConfig.MeetOptions callInfo,
            final ApiCallback<CallSession> callback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", toUser, callback);
        final StartOptions builder = new StartOptions();

        String name = calleeName;
        // With no callee name, the topic falls back to a localized string built from the current
        // user's display name.
        if (InputUtils.isEmpty(name)) {
            name =
                    BinderSdkManager.getFormattedString(
                            R.string._Meet,
                            DisplayNames.getDisplayName(
                                    AppSession.getInstance().getCurrentUser()));
        }
        builder.topic = name;
        // Requests audio on start; the call completes in launchMeet's JoinCallback.onSuccess, not
        // when the meet starts.
        builder.autoJoinAudio = true;

        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", toUser);
        // A board in the options is used directly, and the private-chat lookup is skipped.
        if (callInfo != null && callInfo.board != null) {
            builder.boardId = callInfo.board.getBoardId();
            launchMeet(callInfo, builder, toUser, binder, callback);
        } else {
            // check if the 1:1 binder exists first
            CallMeetSession callMeetSession = null;
            callMeetSession.checkPrivateChat(
                    toUser,
                    new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard result) {
                            Log.d(TAG, "checkPrivateChatExisting: completed");
                            // Canceled during the lookup: no meet has started yet, so the mark is
                            // only cleared and nothing needs to be left.
                            if (isCallCanceled(callback)) {
                                Log.w(TAG, "checkPrivateChatExisting: canceled");
                                removeCanceledCallback(callback);
                                return;
                            }

                            // A null result means no existing private chat, so boardId keeps its
                            // earlier value and the meet still launches.
                            if (result != null) {
                                builder.boardId = result.getBoardId();
                            }

                            launchMeet(callInfo, builder, toUser, binder, callback);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.w(
                                    TAG,
                                    "checkPrivateChatExisting: error, errorCode={}, message={}",
                                    errorCode,
                                    errorMessage);
                            // The lookup failed before any meet existed, so reporting the error is
                            // the only cleanup.
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Builds two callbacks: startCallback reacts to the meet being created, and joinCallback
     * reacts to audio joining and moves on to the board query.
     */
    private void launchMeet(
            final CallConfig.MeetOptions callInfo,
            final StartOptions builder,
            final User finalToUser,
            final UserBoard binder,
            final ApiCallback<CallSession> callback) {
        MeetManager.SessionCallback startCallback =
                new MeetManager.SessionCallback() {
                    @Override
                    public void onStarted(String sessionKey) {
                        Log.d(TAG, "onMeetStarted: completed");
                        // On cancellation the meet just started is left; otherwise, when options
                        // were given, screen sharing to the option's target begins.
                        if (tryCancelCall(callback)) return;
                        if (callInfo != null) {
                            MeetManager.getInstance()
                                    .startScreenShare(callInfo.target, callInfo.listener);
                        }
                    }

                    @Override
                    public void onStartFailed(int errCode, String errMsg) {
                        Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                        // A start failure is only reported; no meet is left here.
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }
                };

        MeetManager.JoinCallback joinCallback =
                new MeetManager.JoinCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onAudioAutoJoined: completed");
                        if (tryCancelCall(callback)) return;
                        // The session ID is read from MeetManager at audio-join time, after the
                        // meet has started.
                        queryMeetSession(
                                finalToUser,
                                MeetManager.getInstance().getSessionId(),
                                callback);
                    }

                    @Override
                    public void onFailure(MeetError err) {
                        Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                        if (callback != null) {
                            callback.onError(err.getErrorCode(), err.getErrorMessage());
                        }
                        // The error is reported first, then the half-joined meet is left.
                        MeetManager.getInstance().leaveMeetGracefully(null);
                    }
                };

        // The meet type comes from the options only when both the builder and the options exist.
        if (builder != null && callInfo != null) builder.type = callInfo.type;
        // Without a binder an ad-hoc session starts; with one, a scheduled meet starts on that
        // binder, and both paths use the same two callbacks.
        if (binder == null) {
            MeetManager.getInstance()
                    .startSessionAfterPermissions(
                            builder,
                            null,
                            true,
                            startCallback,
                            joinCallback);
        } else {
            MeetManager.getInstance().startScheduledMeet(binder, builder, startCallback, joinCallback);
        }
    }

    /**
     * On success, MeetImpl and MeetSessionImpl are built over the same returned board and wrapped
     * with the peer user; a cancellation noticed here leaves the meet instead.
     */
    private void queryMeetSession(
            final User toUser, String sessionId, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance()
                .makeUserBindersInteractor()
                .queryMeet(
                        sessionId,
                        new Callback<UserBoard>() {
                            @Override
                            public void onCompleted(UserBoard binder) {
                                Log.d(TAG, "queryMeet: success.");
                                if (tryCancelCall(callback)) return;

                                MeetImpl meet = new MeetImpl(binder);
                                MeetSessionImpl session = new MeetSessionImpl(binder);
                                MeetCallSession call =
                                        new MeetCallSession(
                                                toUser, meet, session);
                                callback.onCompleted(call);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(
                                        TAG,
                                        "queryMeet: error with errorCode = {}, errorMessage = {}.",
                                        errorCode,
                                        errorMessage);
                                // The error goes to the caller before the meet is left, so the
                                // caller never gets a session for a meet that no longer exists.
                                callback.onError(errorCode, errorMessage);
                                MeetManager.getInstance().leaveMeetGracefully(null);
                            }
                        });
    }

    /**
     * Joins by the meet's ID and completes in joinCallback.onSuccess; onSessionKey only checks for
     * cancellation, and join-state changes are ignored.
     */
    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> callback) {
        MeetManager.MeetStateCallback startCallback =
                new MeetManager.MeetStateCallback() {
                    @Override
                    public void onStateChanged(MeetManager.JoinState state) {
                        // no need to care about joining state
                    }

                    @Override
                    public void onSessionKey(String key) {
                        Log.d(TAG, "joinCall() success.");
                        // The boolean is ignored here: cancellation just leaves the meet and
                        // clears the mark, with no callback fired.
                        tryCancelCall(callback);
                    }

                    @Override
                    public void onJoinFailed(int errCode, String errMsg) {
                        Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }
                };

        MeetManager.JoinCallback joinCallback =
                new MeetManager.JoinCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onAudioAutoJoined");
                        if (tryCancelCall(callback)) return;

                        // Requires meet to be a MeetImpl, since the cast throws ClassCastException
                        // otherwise; the session is built from its user binder, with no peer
                        // because the call is joined rather than placed to a user.
                        MeetImpl mMeet = (MeetImpl) meet;
                        MeetSessionImpl session = new MeetSessionImpl(mMeet.getUserBinder());
                        MeetCallSession call = new MeetCallSession(null, meet, session);
                        callback.onCompleted(call);
                    }

                    @Override
                    public void onFailure(MeetError err) {
                        Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                        if (callback != null) {
                            callback.onError(err.getErrorCode(), err.getErrorMessage());
                        }
                        MeetManager.getInstance().leaveMeetGracefully(null);
                    }
                };

        MeetManager.getInstance()
                .joinMeetByKey(meet.getID(), true,
                        startCallback,
                        joinCallback);
    }

    /**
     * False for a null callback and for any callback without a true entry.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> callback) {
        return callback != null && canceledCallbacks.get(callback.hashCode());
    }
}
