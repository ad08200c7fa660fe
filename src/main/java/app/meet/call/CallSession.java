package app.meet.call;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The interface Call session.
 */
public interface CallSession {
    /**
     * Gets call state.
     */
    CallState getCallState();

    /**
     * Is in call boolean.
     */
    boolean isInCall();

    /**
     * Gets peer.
     */
    User getPeer();

    /**
     * Set listener.
     */
    void setListener(CallListener listener);

    /**
     * End call.
     */
    void endCall();

    /**
     * Hang up the call.
     */
    void hangup(ApiCallback<String> listener);

    /**
     * Gets the meet.
     */
    Meet getMeet();
    /**
     * Gets the meet session.
     */
    MeetSession getMeetSession();
    /**
     * Set audio.
     */
    void setAudio(char audio);

    /**
     * The interface Call listener.
     */
    interface CallListener {
        /**
         * On call state changed.
         */
        void onCallStateChanged(CallState state);

        /**
         * On the call's meet failing to reconnect.
         */
        void onReconnectFailed(CallSession callSession);

        /**
         * On the call's meet reconnecting.
         */
        void onReconnecting(CallSession callSession);

        /**
         * On the call's meet reconnected.
         */
        void onReconnected(CallSession callSession);

        /**
         * On call ended.
         */
        void onCallEnded(CallSession callSession);

    }
}
