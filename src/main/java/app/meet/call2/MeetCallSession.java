/*
 * Tracks a one-to-one call's state on a meet session and reports each change to the CallListener.
 * The constructor subscribes to meet and roster events and opens the call's user binder through a
 * BinderLoader. A host also starts the no-answer timer and may send a binder invitation and then a
 * meet invitation, while a non-host starts as CONNECTED. Roster events move the state from
 * CONNECTING to CONNECTED, switch to a full meet when a third person is involved, and end the call
 * when alone. No-answer, decline and cancel set their state before hanging up, and onSessionEnded
 * reports the end and then releases subscriptions and the interactor.
 */
package app.meet.call2;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import app.meet.call.BaseCallSession;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meet call session
 */
public class MeetCallSession extends BaseCallSession {
    private static final String TAG = "MeetCallSession";
    /**
     * Null for a host until the peer is seen, and null again after release; onSessionEnded treats
     * null as a normal end.
     */
    private CallState mCallState;
    private final UserBoard mUserBinder;
    private final User mLocalUser;
    private final Meet mMeet;
    private BinderApi mBinderInteractor;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a thread that has one, and onNoAnswer's work runs there.
     */
    private Handler handler = new Handler();
    /**
     * Keeps unregister to a single call, since release may run more than once.
     */
    private boolean subscribed;

    public MeetCallSession(User localUser, Meet meet, MeetSession meetSession) {
        super(meetSession);

        mLocalUser = localUser;
        mMeet = meet;
        MeetManager2.register(this);
        subscribed = true;

        // The meet must be a MeetImpl for this cast.
        mUserBinder = ((MeetImpl)meet).getUserBinder();

        mBinderInteractor = new BinderLoader();
        mBinderInteractor.setListenerWithCallback(new BinderApi.BinderListener() {
            @Override
            public void onError2(int errCode, String errMsg) {

            }

            @Override
            public void onWarning(int warnCode, String warnMsg) {

            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onBoardsLoaded(List<BoardUser> pages) {
                MeetManager meetManager = MeetManager.getInstance();
                // A host still in the call with fewer than two joined when boards load ends the
                // call as DECLINED. For example, the host alone with an invited peer gives 1
                // joined, which is below 2.
                if (meetManager.isHost() && countJoinedParticipants() < 2 && isInCall()) {
                    // super.hangup skips this class's override, which would otherwise replace
                    // DECLINED with CANCELED.
                    mCallState = CallState.DECLINED;;
                    if (listener != null) {
                        listener.onCallStateChanged(mCallState);
                    }
                    MeetCallSession.super.hangup(null);
                }
            }

            @Override
            public void onReady() {
                checkPeerJoined();
            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onStateChanged(boolean isOffline) {
                checkPeerJoined();
            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo item) {

            }

            @Override
            public void onPageUpdated(BoardUser pages, long updatedTime) {

            }

        }, null);

        // Must be opened after mBinderInteractor is assigned, since sendBinderInvitation below
        // returns early without it.
        mBinderInteractor.openBinder(mUserBinder, null);

        // A host starts the no-answer timer; the binder invitation is sent only when the binder's
        // scheduled start time is 0.
        if (MeetManager.getInstance().isHost()) {
            start();
            if (mUserBinder != null && mUserBinder.getScheduledStartTime() == 0) {
                sendBinderInvitation(localUser);
            }
        } else {
            mCallState = CallState.CONNECTED;
        }
    }

    /**
     * Looks only at the first roster that is not the local user and returns after it, whatever its
     * state. CONNECTED is reported each time that peer is in VoIP or telephony, even if the state
     * is already CONNECTED.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for(MeetParticipant p : participants) {

                Roster roster = ((MeetParticipantImpl)p).getSessionRoster();
                if (roster == null || roster.isMyself()) {
                    continue;
                }

                boolean isVoipJoined = roster.isInVoip();
                boolean isTelJoined = roster.isInTelephony();
                Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);

                if (isVoipJoined || isTelJoined) {
                    mCallState = CallState.CONNECTED;
                    if(listener != null) {
                        listener.onCallStateChanged(mCallState);
                    }
                }

                return;
            }
        }
    }

    /**
     * Sends the call flag set to false. The interactor is released only on success; on error it
     * stays until release or notifyMeetStarted frees it. Once it has been released, later calls do
     * nothing.
     */
    private void switchToMeet() {
        if (mBinderInteractor != null) {
            Map<String, String> settings = new HashMap<String, String>();
            settings.put("API_MXCallFlag", Boolean.FALSE.toString());
            mBinderInteractor.updateSettings(settings, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String description) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, description);
                }
            });
        }
    }

    /**
     * Nulling the field lets repeat calls from release, notifyMeetStarted and switchToMeet pass
     * through with no effect.
     */
    private void releaseInteractor() {
        if(mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
    }

    @Override
    public Meet getMeet() {
        return mMeet;
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", mCallState);
        // NO_ANSWER, DECLINED and CANCELED are kept, so a host who cancelled sees CANCELED again
        // here, followed by onCallEnded, instead of ENDED.
        if (mCallState == null
                || mCallState == CallState.CONNECTED
                || mCallState == CallState.CONNECTING) {
            mCallState = CallState.ENDED;
        }

        if (listener != null) {
            listener.onCallStateChanged(mCallState);
            listener.onCallEnded(this);
        }

        // Runs after the listener calls because release nulls mCallState.
        release();
    }

    @Override
    protected void onNoAnswer() {
        //Callback in other thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Counted on the handler's thread when the post runs, not when the timer fired, so
                // a peer who joined in between stops NO_ANSWER.
                int joinedCount = countJoinedParticipants();
                if (joinedCount < 2 && isInCall()) {
                    mCallState = CallState.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(mCallState);
                    }
                    // super.hangup keeps NO_ANSWER from being overwritten with CANCELED by this
                    // class's override.
                    MeetCallSession.super.hangup(null);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(final MeetManager2.RosterEvent event) {
        switch (event.getEventType()) {
            case 1025: // user roster entered
                // CONNECTING is reported only when another user enters as JOINED and brings the
                // joined count to exactly two.
                int joinedCount = countJoinedParticipants();

                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}", joinedCount, event.roster);

                if (listener != null
                        && !event.roster.isMyself()
                        && event.roster.getInviteState() == Roster.InviteResponse.JOINED
                        && joinedCount == 2 && !TextUtils.equals(event.roster.getUserId(), AppSession.getInstance().getCurrentUser().getUserId())) {
                    mCallState = CallState.CONNECTING;
                    listener.onCallStateChanged(mCallState);
                }

                // A pending invitee who is not the local user counts only when there are more than
                // two participants in all. For example, two joined plus a third still invited
                // gives 3, so the call switches to a meet.
                boolean isPendingReceiver = event.roster.isMyself() ? false : event.roster.getInviteState() == Roster.InviteResponse.WAIT_FOR_RESPONSE;
                boolean isValidReceiver = isPendingReceiver && (countParticipants() > 2);
                if (joinedCount > 2 || isValidReceiver) {
                    // switchToMeet must come first, because the notifyMeetStarted override
                    // releases the interactor, and after that switchToMeet finds none and sends
                    // nothing.
                    switchToMeet();

                    notifyMeetStarted();
                }
                break;

            case 1026: // user roster updated
                Roster roster = event.roster;
                boolean isVoipJoined = roster.isInVoip();
                boolean isTelJoined = roster.isInTelephony();

                // Without a listener, an update changes no state.
                if(listener == null) {
                    break;
                }

                // Only a CONNECTING call moves to CONNECTED, and only when the updated peer has
                // joined by VoIP or telephony.
                if (!roster.isMyself()
                        && mCallState == CallState.CONNECTING
                        && (isVoipJoined || isTelJoined)
                        && !TextUtils.equals(roster.getUserId(), AppSession.getInstance().getCurrentUser().getUserId())) {

                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}", isVoipJoined, isTelJoined, mCallState, roster);
                    mCallState = CallState.CONNECTED;
                    listener.onCallStateChanged(mCallState);

                }
            break;

            case 1027: { // user roster exited
                // Each exit rechecks whether fewer than two remain joined.
                endIfAlone();
            }
            break;
        }
    }

    @Override
    public void endCall() {
        super.endCall();

        // Runs after inCall is cleared, so later roster events no longer end the call when alone.
        switchToMeet();
    }

    @Override
    public CallState getCallState() {
        return mCallState;
    }

    @Override
    protected void release() {
        super.release();

        mCallState = null;

        releaseInteractor();

        // Paired with the register call in the constructor.
        if (subscribed) {
            MeetManager2.unregister(this);
            subscribed = false;
        }
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();

        // Runs even when the base returned early because the call had already ended or a reconnect
        // was pending.
        releaseInteractor();
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);
        switch (state) {
            case RECONNECTING:
                break;
            case RECONNECTED:
                // The base has already cleared reconnecting and run any pending replay, and then
                // the peer's join state is checked again.
                checkPeerJoined();
                break;
            case RECONNECT_FAILED:
                break;
            case RECONNECT_TIMEOUT:
                break;
        }
    }

    private void sendMeetInvitation(final User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);

        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }

        // The peer must be a UserImpl. A user id is preferred over an email; if both are empty,
        // both lists stay null.
        UserImpl userImpl = (UserImpl) peer;
        UserInfo userInfo = userImpl.getUserObject();

        List<String> emails = null;
        List<String> userIds = null;
        if(!StringUtils.isEmpty(userInfo.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(userInfo.getUserId());
        } else if(!StringUtils.isEmpty(userInfo.getEmail())) {
            emails = new ArrayList<>();
            emails.add(userInfo.getEmail());
        }

        MeetManager meetManager = MeetManager.getInstance();

        meetManager.inviteUsersToMeet(emails, userIds, null, null,
                null, null, new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "sendMeetInvitation: completed");
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "sendMeetInvitation: error={}", error);

                    }
                });
    }

    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);

        if (mBinderInteractor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }

        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }

        UserImpl userImpl = (UserImpl) peer;
        UserInfo userInfo = userImpl.getUserObject();

        List<String> emails = null;
        List<String> userIds = null;
        // Same choice as in sendMeetInvitation, user id first and then email.
        if(!StringUtils.isEmpty(userInfo.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(userInfo.getUserId());
        } else if(!StringUtils.isEmpty(userInfo.getEmail())) {
            emails = new ArrayList<>();
            emails.add(userInfo.getEmail());
        }

        // Either outcome goes on to the meet invitation, so the peer is invited to the meet even
        // when binder creation fails.
        mBinderInteractor.createBinder(emails, userIds, null, null, null, 200,
                null, false, false, true, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String description) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}", errorCode, description);
                        sendMeetInvitation(peer);
                    }
                });
    }

    @Override
    public void setAudio(char audio) {
        // Always throws, whatever the argument.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public User getPeer() {
        User peer = super.getPeer();
        // Falls back to the local user when no roster other than the local user's is found.
        return (peer == null) ? mLocalUser : peer;
    }

    @Subscribe
    public void onSubscribeEvent(final MeetManager2.MeetEvent event) {
        // Hands meet events to the base class, which maps them to reconnect states or to the
        // session end.
        onSubscribeMeetEvent(event);
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        MeetManager meetManager = MeetManager.getInstance();
        // A host hanging up before anyone else has joined reports CANCELED; in any other case the
        // state is left as it is before the base ends the call.
        if (meetManager.isHost() && countJoinedParticipants() < 2) {
            mCallState = CallState.CANCELED;
            if (this.listener != null) {
                this.listener.onCallStateChanged(mCallState);
            }
        }

        super.hangup(listener);
    }
}
