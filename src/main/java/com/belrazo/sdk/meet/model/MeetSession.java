package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A running meet as a call sees it: its meet, its participants, and leaving or ending it.
 */
public interface MeetSession {
    /** The states of a meet's connection while it recovers from a network loss. */
    enum ReconnectState {
        RECONNECTING, RECONNECTED, RECONNECT_TIMEOUT, RECONNECT_FAILED
    }

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    /** The host ends the meet, anyone else leaves it. */
    void endOrLeaveMeet(ApiCallback<String> callback);

    /** Ends the meet for everyone. */
    void forceEndMeet(ApiCallback<String> callback);

    void cleanup();
}
