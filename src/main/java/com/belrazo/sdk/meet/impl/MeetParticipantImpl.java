/*
 * Maps a roster's invite response to a participant state. JOINED stays joined, and waiting for a
 * response counts as invited.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A meet participant read from its roster in the meet binder.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final Roster roster;

    public MeetParticipantImpl(Roster roster) {
        this.roster = roster;
    }

    public Roster getSessionRoster() {
        return roster;
    }

    @Override
    public MeetParticipantState getState() {
        Roster.InviteResponse state = roster.getInviteState();
        if (state == Roster.InviteResponse.JOINED) {
            return MeetParticipantState.JOINED;
        } else if (state == Roster.InviteResponse.WAIT_FOR_RESPONSE) {
            return MeetParticipantState.INVITED;
        }
        // Every other response, including a null one, falls through to LEFT.
        return MeetParticipantState.LEFT;
    }
}
