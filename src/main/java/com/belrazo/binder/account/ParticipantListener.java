package com.belrazo.binder.account;

import com.belrazo.meetsdk.Participant;

/**
 * Changes to the participants of the live meet session.
 */
public interface ParticipantListener {
    void onParticipantAdded(Participant participant);

    void onParticipantUpdated(Participant participant);

    void onParticipantRemoved(Participant participant);

    void onPresenterChanged();

    void onHostChanged();
}
