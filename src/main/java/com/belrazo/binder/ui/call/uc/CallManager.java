/*
 * Keeps one shared instance that turns service and session callbacks into EventBus events.
 * registerListener must run for the service callbacks to reach it. Incoming calls either open the
 * call screen directly, when the user's meet notification level is 0, or become INCOMING
 * CallEvents, which are sticky when nothing subscribes yet. Updated calls become UPDATE events and
 * may raise a missed-call broadcast. setSession makes this object the session's listener, its
 * reconnect and end callbacks become CallStateEvents, and onCallEnded drops the session.
 * IncomingCallActivity sets and clears lastRingCall.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.meet.call.CallSession;
import app.meet.calls.CallListener;

/**
 * Process-wide singleton that relays the call service's (app.calls.CallManager) and CallSession
 * callbacks as EventBus events.
 */
public class CallManager implements CallSession.CallListener, CallListener {
    
    private static final String TAG = "CallManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CallManager instance;
    /**
     * Set by setSession, cleared in onCallEnded and read by CallFragment.onCreate; unlike
     * lastRingCall it is not volatile.
     */
    private CallSession session;
    /**
     * volatile so a value written on one thread is seen by readers on another;
     * IncomingCallActivity stores its call here on create and null on destroy.
     */
    private volatile Call lastRingCall;

    private CallManager() {

    }

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }

    public void setLastRingCall(Call call) {
        Log.i(TAG, "setLastRingCall: call={}", call);
        lastRingCall = call;
    }
    
    public CallSession getSession() {
        return session;
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    /**
     * onIncomingCalls and onCallsUpdated reach this class through this registration;
     * unregisterListener replaces it with null.
     */
    public void registerListener() {
        app.calls.CallManager.getInstance().setCallLogListener(this);
    }

    @Override
    public void onReconnecting(CallSession callSession) {
        CallStateEvent event = new CallStateEvent(callSession, ConnectionState.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReconnected(CallSession callSession) {
        CallStateEvent event = new CallStateEvent(callSession, ConnectionState.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    /**
     * The ENDED event is posted first, then the stored session's listener is set to null and the
     * field cleared, whichever session ended; getSession returns null afterwards.
     */
    @Override
    public void onCallEnded(CallSession callSession) {
        CallStateEvent event = new CallStateEvent(callSession, ConnectionState.ENDED);
        EventBus.getDefault().post(event);
        if (session != null) {
            session.setListener(null);
            session = null;
        }
    }

    public void onNotificationLevelChanged(int currentNotificationLevel) {

    }

    public void unregisterListener() {
        app.calls.CallManager.getInstance().setCallLogListener(null);
    }

    /**
     * Carries only the connection state; the session passed to the constructor is not kept.
     */
    public class CallStateEvent {
        ConnectionState state;

        public CallStateEvent(CallSession callSession, ConnectionState status) {
            state = status;
        }

        public ConnectionState getState() {
            return state;
        }
    }

    public enum ConnectionState {
        MEET_STARTED, ENDED, RECONNECTING, RECONNECTED, RECONNECT_FAILED,
    }

    @Override
    public void onReconnectFailed(CallSession callSession) {
        CallStateEvent event = new CallStateEvent(callSession, ConnectionState.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallState status) {

    }

    @Override
    public void onIncomingCalls(List<Call> calls) {
        if (calls != null && !calls.isEmpty()) {
            for (Call call: calls) {
                // The level is read from the current user once per call; a level of 0 opens the
                // call screen at once and posts no event for that call.
                int level = AppSession.getInstance().getCurrentUser()
                        .getMeetNotificationLevel();
                Log.i(TAG, "onCallsReceived: meetNotificationLevel={}", level);
                if (level == 0) {
                    ActivityLauncher.openCall(BinderSdkManager.getAppContext(), call, null);
                    continue;
                }

                // Whether any CallEvent subscriber exists decides delivery: with one it is a plain
                // post, with none a sticky post that a later subscriber still receives. EventBus
                // keeps one sticky event per class, so with several calls only the last stays.
                boolean isAppOpened = EventBus.getDefault().hasSubscriberForEvent(CallEvent.class);
                Log.i(TAG, "onCallsReceived: isAppOpened={}", isAppOpened);
                CallEvent event = new CallEvent(call, CallEventType.INCOMING);
                if (isAppOpened) {
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().postSticky(event);
                }
            }
        }
    }

    /**
     * Allowed only when the user is non-null, the session has a SIP account with SIP enabled, and
     * at least one of the phone, extension or work numbers is not blank; for example, a user with
     * only a work number passes.
     */
    public boolean isCallAllowed(UserInfo user) {
        if (user != null) {
            if (!AppSession.getInstance().hasSipAccount()) {
                return false;
            }

            if (!AppSession.getInstance().isSipEnabled()) {
                return false;
            }

            return !InputUtils.isBlank(user.getPhoneNumber()) ||
                    !InputUtils.isBlank(user.getExtensionPhoneNumber()) ||
                    !InputUtils.isBlank(user.getWorkPhoneNumber());
        }

        return false;
    }

    /**
     * Passing null clears the field without detaching this listener from the previous session.
     */
    public void setSession(CallSession session) {
        this.session = session;
        if (session != null) {
            session.setListener(this);
        }
    }
    
    @Override
    public void onCallsUpdated(List<Call> calls) {
        // Each call gets an UPDATE event, which DefaultRingingCallPresenter passes to the ringing
        // screen, followed by a missed-call check.
        if (calls != null && !calls.isEmpty()) {
            for (Call call: calls) {
                CallEvent event = new CallEvent(call, CallEventType.UPDATE);
                EventBus.getDefault().post(event);
                notifyMissedCall(call);
            }
        }
    }

    /**
     * Created when the class is loaded, so it posts to the Looper of the thread that first loaded
     * CallManager.
     */
    private static Handler handler = new Handler();
    private void notifyMissedCall(Call callToNotify) {
        // The check runs later on that handler's thread and reads the call's state at that time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only phone calls in NO_ANSWER, DECLINED or CANCELED produce a broadcast; other
                // states and non-phone calls are ignored.
                if (callToNotify != null && callToNotify.isPhoneCall()) {
                    switch (callToNotify.getState()) {
                        case NO_ANSWER:
                        case DECLINED:
                        case CANCELED: {
                            String contentText = null;
                            // A missing display name falls back to the localized Unknown string.
                            String peerName = callToNotify.getDisplayName();
                            if (!TextUtils.isEmpty(peerName)) {
                                contentText = BinderSdkManager.getFormattedString(R.string.Missed_call_from, peerName);
                            } else {
                                contentText = BinderSdkManager.getFormattedString(R.string.Missed_call_from, BinderSdkManager.getLocalizedString(R.string.Unknown));
                            }

                            if (!TextUtils.isEmpty(contentText)) {
                                // Sent through LocalBroadcastManager, so ACTION_MISS_CALL, with
                                // the text under content_text, reaches only receivers registered
                                // in this app process.
                                Intent intent = new Intent(IntentActions.ACTION_MISS_CALL);
                                intent.putExtra("content_text", contentText);
                                LocalBroadcastManager.getInstance(BinderSdkManager.getAppContext()).sendBroadcast(intent);
                            }

                            break;
                        }
                    }
                }
            }
        });
    }

    public enum CallEventType {
        INCOMING,
        UPDATE,
    }
    public class CallEvent {
        private CallEventType type;
        private Call call;

        public CallEvent(Call call, CallEventType type) {
            this.call = call;
            this.type = type;
        }

        public Call getCall() {
            return call;
        }

        public CallEventType getType() {
            return type;
        }
    }
}
