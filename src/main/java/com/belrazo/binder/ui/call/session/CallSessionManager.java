/*
 * Holds the process-wide single current CallSession and registers itself as that session's
 * listener. setCall replaces the current call after detaching the previous one, and onCallEnded
 * clears it. Each state change is reposted on the default EventBus as a CallEvent of type
 * CALL_STATE_CHANGED, with the new CallState as its payload.
 */
package com.belrazo.binder.ui.call.session;

import app.meet.call.CallSession;

import com.belrazo.sdk2.meet.model.CallState;

public class CallSessionManager implements CallSession.CallListener {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile CallSessionManager instance;
    private CallSession currentCall;

    public enum CallEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED
    }

    /**
     * Posted on EventBus; for CALL_STATE_CHANGED, subscribers read the payload as a CallState.
     */
    public class CallEvent {
        private CallEventType type;
        private Object payload;

        public CallEvent(CallSession call, CallEventType type) {
            this.type = type;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public CallEventType getType() {
            return type;
        }

        public Object getPayload() {
            return payload;
        }
    }

    private CallSessionManager() {

    }

    public CallSession getCurrentCall() {
        return currentCall;
    }

    @Override
    public void onCallEnded(CallSession call) {
        clearCall();
    }

    /**
     * Detaches the listener before dropping the reference, so a replaced or ended session stops
     * reporting here.
     */
    private void clearCall() {
        if (currentCall != null) {
            currentCall.setListener(null);
            currentCall = null;
        }
    }

    public void onMeetEvent(int eventType) {

    }

    /**
     * Passing null only clears the current call; passing the same call again detaches and then
     * re-attaches it.
     */
    public void setCall(CallSession call) {
        clearCall();
        currentCall = call;
        if (currentCall != null) {
            currentCall.setListener(this);
        }
    }


    /**
     * The lock is taken only while the instance is still null, and the second check stops two
     * threads from each creating one.
     */
    public static CallSessionManager getInstance() {
        if (instance == null) {
            synchronized (CallSessionManager.class) {
                if (instance == null) {
                    instance = new CallSessionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCallStateChanged(CallState state) {
        // The state goes in as the payload, because the event keeps only its type and payload.
        CallEvent event = new CallEvent(currentCall, CallEventType.CALL_STATE_CHANGED);
        event.setPayload(state);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public void onReconnectFailed(CallSession call) {

    }

    @Override
    public void onReconnecting(CallSession call) {

    }

    @Override
    public void onReconnected(CallSession call) {

    }
}
