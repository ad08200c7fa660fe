/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.net;

import android.app.Application;

/** The meet SDK's connection to its media servers. */
public class MeetSdk {
    public interface Listener {
        void onProxyChanged();
    }

    private final Listener listener;

    private MeetSdk(Listener listener) {
        this.listener = listener;
    }

    public static MeetSdk init(Application application, Listener listener) {
        return new MeetSdk(listener);
    }

    /** There are no media servers to reach; nothing to do. */
    public void connect() {
    }
}
