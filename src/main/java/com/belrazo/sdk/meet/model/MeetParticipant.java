package com.belrazo.sdk.meet.model;

/**
 * One participant of a running meet.
 */
public interface MeetParticipant {
    enum MeetParticipantState {
        INVITED, JOINED, LEFT
    }

    MeetParticipantState getState();
}
