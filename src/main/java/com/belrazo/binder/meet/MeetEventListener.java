/*
 * Listener for meet timing and participant events: start and stop, elapsed seconds, duration,
 * per-participant times and a participant's min/max range.
 */
package com.belrazo.binder.meet;

public interface MeetEventListener {

    public void onStart();
    public void onTimeChanged(long seconds);
    public void onParticipantTime(String userId, long seconds);
    public void onRangeChanged(String participantId, long min, long max);
    public void onStop();
    public void onDurationChanged(long duration);
    public void onParticipantUpdated(String userId, long seconds);
}
