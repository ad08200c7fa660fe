/*
 * Runs a one-to-one call on top of a meet session, shared with subclasses through protected
 * fields. It keeps the session, a one-shot no-answer timer, a reconnect flag and an inCall flag.
 * Meet events reach onSubscribeMeetEvent, which turns them into reconnect states for onEvent or
 * into a call to onSessionEnded. While reconnecting, notifyMeetStarted is put off in
 * reconnectAction until RECONNECTED. release stops the timer and cleans up the session, and
 * subclasses supply onSessionEnded and onNoAnswer.
 */
package app.meet.call;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Abstract call session.
 */
public abstract class BaseCallSession implements CallSession, EventListener<MeetSession.ReconnectState> {
    private static final String TAG = "BaseCallSession";
    /**
     * The Meet session.
     */
    protected MeetSession meetSession;
    /**
     * The Timer task.
     */
    private TimerTask timerTask;
    /**
     * The Timer.
     */
    private Timer timer;
    /**
     * The Reconnect action.
     */
    protected Runnable reconnectAction;
    /**
     * Whether the session is still a call.
     */
    private boolean inCall;
    /**
     * The Is reconnecting.
     */
    protected boolean reconnecting;
    /**
     * The listener.
     */
    protected CallListener listener;

    /**
     * Whether hangup has been requested.
     */
    protected boolean hangingUp;

    /**
     * Instantiates a new call session.
     *
     * @param meetSession the meet session
     */
    public BaseCallSession(MeetSession meetSession) {
        this.meetSession = meetSession;
        // inCall starts true and only becomes false through endCall or a completed
        // notifyMeetStarted; after that, notifyMeetStarted and endIfAlone do nothing.
        this.inCall = true;
    }

    /**
     * Called only from start(). Scheduling a TimerTask that is already scheduled throws
     * IllegalStateException, so this must not run again until the task has fired or stopTimer has
     * nulled it.
     */
    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Stopping first ends the timer thread and clears both fields before the
                    // subclass hook runs.
                    stopTimer();
                    onNoAnswer();
                }
            };
        }
        // The task cancels its own timer on first run, so despite the 90 s period it fires once,
        // 90 s after start. A later start builds a new Timer, because stopTimer nulled the old
        // one.
        timer.schedule(timerTask, 90000L, 90000L);
    }

    /**
     * Synchronized because it runs both on the timer thread, from the task, and on the caller's
     * thread, from release. A repeat call with both fields already null only logs.
     */
    private synchronized void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void endCall() {
        inCall = false;
    }

    /**
     * Is reconnecting boolean.
     */
    protected boolean checkReconnecting() {
        // Returns true to tell notifyMeetStarted to stop. The stored action replays
        // notifyMeetStarted when onEvent gets RECONNECTED, and each call replaces it, so at most
        // one replay is pending.
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            reconnectAction = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }

        return false;
    }

    /**
     * Release.
     */
    protected void release() {
        // The timer is stopped before the session is dropped, so no no-answer check fires on its
        // own after release. Nulling meetSession makes each null-checking method here treat the
        // call as gone.
        stopTimer();

        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }

        reconnecting = false;
    }

    /**
     * Counts joined participants.
     */
    protected int countJoinedParticipants() {
        // Counts only participants in JOINED state; a null session or a null list gives 0. For
        // example, self joined and peer still invited gives 1.
        if (meetSession == null) {
            return 0;
        }

        int n = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                if (p.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    ++n;
                }
            }
        }

        return n;
    }

    @Override
    public MeetSession getMeetSession() {
        return this.meetSession;
    }

    /**
     * Count participants including joined and non-joined
     */
    protected int countParticipants() {
        // Unlike countJoinedParticipants, invited but unjoined participants count too, so the
        // example of self joined and peer invited gives 2.
        if (meetSession == null) {
            return 0;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if(participants != null) {
            return participants.size();
        }
        return 0;
    }

    /**
     * Notify meet started.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());

        if (!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        if (checkReconnecting()) {
            return;
        }

        // When reconnecting is clear, any pending replay is dropped and the session stops being a
        // call.
        reconnectAction = null;

        inCall = false;
    }

    /**
     * Asks the session to end or leave when fewer than two have joined, unless hangup has already
     * started; returns whether it did.
     */
    protected boolean endIfAlone() {
        if (meetSession != null && inCall) {
            if (countJoinedParticipants() < 2 && !hangingUp) {
                meetSession.endOrLeaveMeet(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Start.
     */
    protected void start() {
        startTimer();
    }

    public void onSubscribeMeetEvent(final MeetManager2.MeetEvent event) {
        int eventType = event.getEventType();
        switch (eventType) {
            case 265: // session reconnecting
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 266: // session reconnect timeout
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
            case 264: // session reconnected
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 263: // session reconnect failed
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 257: // session ended
                onSessionEnded();
                break;
        }
    }

    /**
     * Sets call listener.
     *
     * @param listener the call listener
     */
    @Override
    public void setListener(CallListener listener) {
        // A null listener releases the whole session. Otherwise more than two joined participants
        // mean the meet has already grown past a call: three joined calls notifyMeetStarted, two
        // do not.
        this.listener = listener;
        if (listener == null) {
            release();
        } else {
            int jointCount = countJoinedParticipants();
            if (jointCount > 2) {
                notifyMeetStarted();
            }
        }
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // RECONNECTED clears the flag before running the action, because the action calls
        // notifyMeetStarted, and checkReconnecting would store it again if the flag were still
        // set. Failure and timeout keep any pending action for a later RECONNECTED.
        switch (state) {
            case RECONNECTING:
                reconnecting = true;
                break;
            case RECONNECTED:
                reconnecting = false;
                if (reconnectAction != null) {
                    reconnectAction.run();
                    reconnectAction = null;
                }
                break;
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
        }
    }

    public abstract void onSessionEnded();

    protected abstract void onNoAnswer();

    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }

        // Returns a user built from the first roster that is not the local user, or null. Each
        // participant must be a MeetParticipantImpl for the cast.
        User peer = null;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                Roster roster = ((MeetParticipantImpl) p).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    peer = new UserImpl(roster);
                    break;
                }
            }
        }

        return peer;
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            // With no session the callback still completes at once, with a null result.
            if(listener != null) {
                listener.onCompleted(null);
            }
            return;
        }

        // Set before the end request so that endIfAlone, reached through roster exits during
        // teardown, does not send its own end request.
        this.hangingUp = true;
        
        // A call still in progress with exactly two participants in the manager is force-ended.
        // Once inCall is false, or with any other count, this side only ends or leaves.
        if (inCall && MeetManager.getInstance().getParticipants().size() == 2) {
            meetSession.forceEndMeet(listener);
        } else {
            meetSession.endOrLeaveMeet(listener);
        }
    }

}
