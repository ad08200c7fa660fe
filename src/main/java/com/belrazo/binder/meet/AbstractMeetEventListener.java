package com.belrazo.binder.meet;

/**
 * Abstract implementation of the Meet Event Listener.
 */
public abstract class AbstractMeetEventListener implements MeetEventListener {
    /**
     * Adds tick callbacks that subclasses must implement on top of MeetEventListener.
     */
    public abstract void onTick(long time);
    public abstract void onParticipantTick(String userId, long time);
}
