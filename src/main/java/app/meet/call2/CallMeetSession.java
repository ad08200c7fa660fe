/*
 * Runs a one-to-one call on top of a meet session and promotes it to a full meet when more people
 * take part or the call is ended. The constructor subscribes the object to MeetManager2 events and
 * starts a BinderLoader, and the host also starts the session at once. Roster, audio, reconnect
 * and session-end events then drive the listener and the call log. meetClient is shared by
 * switchToMeet, invitePeerToMeet and cleanupMeet; once cleanupMeet nulls it, the other two do
 * nothing, so each promotion path uses it before freeing it. Static helpers update call logs and
 * find or start a private chat with a peer.
 */
package app.meet.call2;

import android.os.Handler;

import com.squareup.otto.Subscribe;

import app.meet.call.BaseCallSession;
import app.meet.call.CallSession;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.sdk2.meet.model.CallUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMeetSession extends BaseCallSession {
    private static final String TAG = "CallMeetSession";
    private Call call;
    /**
     * True from registration in the constructor until the first release, so
     * MeetManager2.unregister runs at most once.
     */
    private boolean listening;
    /**
     * Set by setListener and cleared in release; every use copies it to a local and null-checks
     * it, so events after release reach no listener.
     */
    private CallSession.CallListener listener;
    /**
     * Created in the constructor and set to null by cleanupMeet; after that, switchToMeet and
     * invitePeerToMeet skip their work.
     */
    private BinderLoader meetClient;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so onNoAnswer's
     * posted check runs on that thread.
     */
    private Handler handler = new Handler();

    public CallMeetSession(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        CallUtils.getCallLog(call);
        MeetManager2.register(this);
        this.listening = true;
        this.meetClient = new BinderLoader();
        this.meetClient.setListenerWithCallback((BinderApi.BinderListener) null, (BinderApi.EmptyListener) null);
        this.meetClient.fetchBinderMeta(MeetManager.getInstance().getMeetTitle(), null);
        // Only the host starts the session here; other participants do not call start in the
        // constructor.
        if (MeetManager.getInstance().isHost()) {
            start();
        }
    }

    public Call getCall() {
        return this.call;
    }

    /**
     * Base release runs first, then the listener and BinderLoader are dropped; the listening flag
     * makes a repeated release skip the unregistration, and cleanupMeet is a no-op the second
     * time.
     */
    @Override
    protected void release() {
        super.release();
        this.listener = null;
        cleanupMeet();
        if (this.listening) {
            MeetManager2.unregister(this);
            this.listening = false;
        }
    }

    @Override
    public Meet getMeet() {
        // Copied to a local so the null check and the call see the same reference.
        MeetSession meetSession = this.meetSession;
        if (meetSession != null) {
            return meetSession.getMeet();
        }
        return null;
    }

    /**
     * The host's invite must come before cleanupMeet, because invitePeerToMeet returns early once
     * meetClient is null.
     */
    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        if (MeetManager.getInstance().isHost()) {
            invitePeerToMeet();
        }
        cleanupMeet();
    }

    /**
     * Idempotent: after the first call meetClient is null and later calls do nothing.
     */
    private void cleanupMeet() {
        BinderLoader binderLoader = this.meetClient;
        if (binderLoader != null) {
            binderLoader.cleanup();
            this.meetClient = null;
        }
    }

    /**
     * Creates a binder whose invitee list holds only the peer's email. Returns early if there is
     * no call, the email is empty, or meetClient is already cleaned up; the outcome of
     * createBinder is only logged.
     */
    private void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        Call call = this.call;
        if (call != null) {
            String email = call.getEmail();
            Log.i(TAG, "invitePeerToMeet: peerUserId={}", email);
            if (StringUtils.isEmpty(email) || this.meetClient == null) {
                return;
            }
            this.meetClient.createBinder(null, Arrays.asList(email), null, null, null, 200, null, false, false, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(CallMeetSession.TAG, "invitePeerToMeet: onCompleted");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(CallMeetSession.TAG, "invitePeerToMeet: errorCode={}, message={}", Integer.valueOf(errorCode), message);
                }
            });
        }
    }

    /**
     * Posted to the handler, so by the time it runs the session or call may be gone, hence the
     * null checks. A RINGING call is logged NO_ANSWER, an INITIALIZED call FAILED, and any other
     * state, e.g. CONNECTED, is logged as ignored and left unchanged.
     */
    @Override
    protected void onNoAnswer() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (CallMeetSession.this.meetSession == null || CallMeetSession.this.call == null) {
                    return;
                }
                Log.w(CallMeetSession.TAG, "startTimer: timeout, the call will be auto ended");
                CallState state = CallMeetSession.this.call.getState();
                if (state == CallState.RINGING) {
                    CallMeetSession.updateCallLog(CallMeetSession.this.call, CallState.NO_ANSWER, null);
                } else if (state != CallState.INITIALIZED) {
                    Log.w(CallMeetSession.TAG, "startTimer: {} is ignoring", state);
                } else {
                    CallMeetSession.updateCallLog(CallMeetSession.this.call, CallState.FAILED, null);
                }
            }
        });
    }

    /**
     * Only when the base endIfAlone returns true is the log touched, and then only a CONNECTED
     * call is marked ENDED; other states keep their entry.
     */
    @Override
    protected boolean endIfAlone() {
        boolean endIfAlone = super.endIfAlone();
        if (endIfAlone) {
            Call call = this.call;
            if (call != null) {
                CallState state = call.getState();
                Log.i(TAG, "onRosterLeft: old state={}", state);
                if (state == CallState.CONNECTED) {
                    updateCallLog(this.call, CallState.ENDED, null);
                }
            }
        }
        return endIfAlone;
    }

    @Override
    public void setListener(CallSession.CallListener callListener) {
        this.listener = callListener;
    }

    /**
     * Event type 1025 promotes the call when more than two participants have joined, or when the
     * event's roster is someone else still waiting to respond and more than two participants are
     * counted in all. Example: two joined plus a third pending invitee gives
     * countJoinedParticipants 2, which alone fails, but countParticipants 3 with peerPending true
     * passes. Type 1027 defers to endIfAlone; other types are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MeetManager2.RosterEvent rosterEvent) {
        switch (rosterEvent.getEventType()) {
            case 1025:
                int countJoinedParticipants = countJoinedParticipants();
                Roster roster = rosterEvent.roster;
                boolean peerPending = !roster.isMyself() && roster.getInviteState() == Roster.InviteResponse.WAIT_FOR_RESPONSE;
                if (countJoinedParticipants > 2 || (peerPending && countParticipants() > 2)) {
                    // switchToMeet must run first, since notifyMeetStarted ends with cleanupMeet,
                    // which nulls meetClient and would make switchToMeet skip its settings update.
                    switchToMeet();
                    notifyMeetStarted();
                    return;
                }
                return;
            default:
                return;
            case 1027:
                endIfAlone();
                return;
        }
    }

    /**
     * Sends the given character as a DTMF tone through MeetManager rather than changing any audio
     * setting.
     */
    @Override
    public void setAudio(char c) {
        Log.i(TAG, "sendDtmfCode: code={}", Character.valueOf(c));
        MeetManager.getInstance().sendDtmf(c);
    }

    /**
     * After the base endCall, the call is not simply dropped: switchCall asks MeetManager to turn
     * it into a meet.
     */
    @Override
    public void endCall() {
        super.endCall();
        switchCall();
    }

    @Override
    public CallState getCallState() {
        Call call = this.call;
        if (call != null) {
            return call.getState();
        }
        return null;
    }

    /**
     * On success, clears the call flag, lets the host invite the peer, then frees the
     * BinderLoader; both earlier steps need meetClient, so cleanupMeet comes last. On error the
     * failure is only logged and meetClient stays in place.
     */
    private void switchCall() {
        Log.i(TAG, "switchCall: switching");
        MeetManager.getInstance().switchCallToMeet(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(CallMeetSession.TAG, "switchCallToMeet: completed");
                CallMeetSession.this.switchToMeet();
                if (MeetManager.getInstance().isHost()) {
                    CallMeetSession.this.invitePeerToMeet();
                }
                CallMeetSession.this.cleanupMeet();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(CallMeetSession.TAG, "switchCallToMeet: errorCode={}, message={}", Integer.valueOf(errorCode), message);
            }
        });
    }

    /**
     * Does nothing if meetClient is already null. The cleanup in the completion callback is a
     * no-op if a synchronous cleanupMeet has already run after this call.
     */
    private void switchToMeet() {
        if (this.meetClient != null) {
            Map<String, String> tags = new HashMap<>();
            // Boolean.FALSE.toString() yields the string "false", so the tag is sent as text.
            tags.put("API_MXCallFlag", Boolean.FALSE.toString());
            this.meetClient.updateSettings(tags, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(CallMeetSession.TAG, "switchToMeet: completed");
                    CallMeetSession.this.cleanupMeet();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(CallMeetSession.TAG, "switchToMeet: errorCode={}, message={}", Integer.valueOf(errorCode), message);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetManager2.SubscribeEvent subscribeEvent) {
        subscribeEvent.getEventType();
    }

    /**
     * Event type 1794 enables MeetManager audio and 1795 disables it; other types change nothing.
     */
    @Subscribe
    public void onAudioEvent(MeetManager2.AudioEvent audioEvent) {
        switch (audioEvent.getEventType()) {
            case 1794:
                MeetManager.getInstance().setAudioEnabled(true);
                return;
            case 1795:
                MeetManager.getInstance().setAudioEnabled(false);
                return;
            default:
                return;
        }
    }

    /**
     * Passes the event to onSubscribeMeetEvent.
     */
    @Subscribe
    public void onSubscribeEvent(MeetManager2.MeetSubscribeEvent meetSubscribeEvent) {
        onSubscribeMeetEvent(meetSubscribeEvent);
    }

    /**
     * Looks up the call's log through CallUtils and has a call-logs interactor set its status to
     * callState's code, passing callback along.
     */
    public static void updateCallLog(Call call, CallState callState, Callback<Void> callback) {
        UserCallLog userCallLog;
        Log.i(TAG, "updateCallLog: newStatus={}", callState);
        if (call != null) {
            userCallLog = CallUtils.getCallLog(call);
        } else {
            userCallLog = null;
        }
        // A null call, a missing log or a null state only logs a message; callback is then never
        // invoked, so callers cannot count on it firing.
        if (userCallLog == null || callState == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        } else {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateStatus(userCallLog, callState.getCode(), callback);
        }
    }

    /**
     * Same lookup and skip rules as updateCallLog, but sessionKey and topic are sent together with
     * the status code.
     */
    public static void updateCallLogWithInfo(Call call, CallState callState, String sessionKey, String topic, Callback<Void> callback) {
        UserCallLog userCallLog;
        Log.i(TAG, "updateCallLog: newStatus={}", callState);
        if (call != null) {
            userCallLog = CallUtils.getCallLog(call);
        } else {
            userCallLog = null;
        }
        if (userCallLog == null || callState == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        } else {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateStatusAndInfo(userCallLog, callState.getCode(), sessionKey, topic, callback);
        }
    }

    // No-op.
    public static void setCallStatus(Call call, CallState callState) {
    }

    /**
     * Finds the conversation with user, or starts one, and reports the board to callback. A null
     * user fails at once with error 404; callback may be null on every path.
     */
    public static void checkPrivateChat(User user, final Callback<UserBoard> callback) {
        if (user == null) {
            Log.w(TAG, ("checkPrivateChatExisting(), <").concat("peer") + "> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "invalid peer user");
                return;
            }
            return;
        }
        final MemberService binderRepositoryImpl = new BinderRepositoryImpl();
        String currentUserId = AppSession.getInstance().getCurrentUser().getUserId();
        final InviteesVO inviteesVO = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        if (StringUtils.isNotEmpty(currentUserId)) {
            userIds.add(currentUserId);
        }
        // A user that is not a UserImpl leaves the invitees empty, and that empty value object is
        // still used for the lookup.
        if (user instanceof UserImpl) {
            String peerUserId = ((UserImpl) user).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerUserId)) {
                // The peer's user id is preferred; only this branch sends the current user's id as
                // well, while the unique-id and email branches list the peer alone.
                userIds.add(peerUserId);
                inviteesVO.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(user.getUniqueId())) {
                Map<String, List<String>> groups = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(user.getUniqueId());
                // Keyed by the peer's org id, so the group holds the single unique id under that
                // org.
                groups.put(user.getOrgId(), uniqueIds);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", groups);
                inviteesVO.setGroups(groups);
            } else if (StringUtils.isNotEmpty(user.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(user.getEmail());
                inviteesVO.setEmails(emails);
            }
        }
        binderRepositoryImpl.retrieveConversations(inviteesVO, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> list) {
                // No existing conversation, whether the list is null or empty, so a new one is
                // started with the same invitees and its result or error is passed on.
                if (list == null || list.isEmpty()) {
                    binderRepositoryImpl.startConversation(inviteesVO, true, new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard userBoard) {
                            Callback resultCallback = callback;
                            if (resultCallback != null) {
                                resultCallback.onCompleted(userBoard);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(CallMeetSession.TAG, "onError: errorCode={}, message={}", Integer.valueOf(errorCode), message);
                            Callback resultCallback = callback;
                            if (resultCallback != null) {
                                resultCallback.onError(errorCode, message);
                            }
                        }
                    });
                    return;
                }
                // When several conversations match, the first in the list is returned.
                UserBoard userBoard = list.get(0);
                Callback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onCompleted(userBoard);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(CallMeetSession.TAG, "onError: errorCode={}, message={}", Integer.valueOf(errorCode), message);
                Callback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * After the base handling, RECONNECT_FAILED and RECONNECT_TIMEOUT both map to
     * onReconnectFailed, while RECONNECTED and RECONNECTING have their own callbacks; other states
     * are ignored.
     */
    @Override
    public void onEvent(MeetSession.ReconnectState reconnectState) {
        super.onEvent(reconnectState);
        switch (reconnectState) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                CallSession.CallListener callListener = this.listener;
                if (callListener != null) {
                    callListener.onReconnectFailed(this);
                }
                return;
            case RECONNECTED:
                CallSession.CallListener callListener2 = this.listener;
                if (callListener2 != null) {
                    callListener2.onReconnected(this);
                }
                return;
            case RECONNECTING:
                CallSession.CallListener callListener3 = this.listener;
                if (callListener3 != null) {
                    callListener3.onReconnecting(this);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The listener is told before release, since release clears it; onCallEnded receives null.
     */
    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        CallSession.CallListener callListener = this.listener;
        if (callListener != null) {
            callListener.onCallEnded(null);
        }
        release();
    }

    /**
     * Uses the call's peer, and the base session's peer only when no call is set.
     */
    @Override
    public User getPeer() {
        Call call = this.call;
        if (call != null) {
            return call.getPeer();
        }
        return super.getPeer();
    }

    @Override
    public void hangup(ApiCallback<String> apiCallback) {
        Log.i(TAG, "hangup() called with listener = {}", apiCallback);
        Call call = this.call;
        // Without a call nothing is hung up and apiCallback is never invoked.
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }
        this.hangingUp = true;
        CallState state = call.getState();
        Log.i(TAG, "hangup: old state={}", state);
        // On the host path the call log is updated first and the base class then hangs up. A
        // connected call is logged as ENDED, a call not yet connected as CANCELED, and other
        // states stay unchanged.
        if (MeetManager.getInstance().isHost()) {
            if (state == CallState.CONNECTED) {
                updateCallLog(this.call, CallState.ENDED, null);
            }
            if (state == CallState.INITIALIZED || state == CallState.RINGING || state == CallState.CONNECTING) {
                updateCallLog(this.call, CallState.CANCELED, null);
            }
            super.hangup(apiCallback);
            return;
        }
        // A non-host logs ENDED only for a CONNECTED call that isInCall confirms; a call still
        // ringing or connecting is hung up without any log update.
        if (state == CallState.CONNECTED && isInCall()) {
            updateCallLog(this.call, CallState.ENDED, null);
        }
        super.hangup(apiCallback);
    }
}
