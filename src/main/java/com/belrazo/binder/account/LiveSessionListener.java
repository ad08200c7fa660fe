/*
 * Callbacks for a live meet session's timing, lock, recording, readiness, ending, expiry and
 * connection-loss, reconnect and timeout events.
 */
package com.belrazo.binder.account;

/**
 * Events of the live meet session.
 */
public interface LiveSessionListener {
    void onTimeElapsed(long timeInSeconds);

    void onSessionExpired();

    void onLockStateChanged();

    void onSessionUpdated();

    void onSessionReady(String sessionId);

    void onSessionEnded();

    void onDisconnected();

    void onReconnectingTimeout();

    void onReconnected();

    void onRecordStateChanged(int state);
}
