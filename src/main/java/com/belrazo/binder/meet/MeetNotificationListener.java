package com.belrazo.binder.meet;

import android.os.Bundle;

/**
 * The listener interface for receiving meet event notifications.
 * When a notification is fired, the {@link #onNotify(String, Bundle)} method is called.
 */
public interface MeetNotificationListener {
    /**
     * Receives the queue name and a Bundle carrying the notification's values.
     */
    public void onNotify(String queue, Bundle bundle);
}
