/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.session;

/** Holds the meet SDK's sessions; activated once the user is signed in. */
public class MeetSessionManager {
    private static final MeetSessionManager INSTANCE = new MeetSessionManager();

    public static MeetSessionManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in has no sessions of its own to start. */
    public void activate() {
    }

    /** Called on sign-out; nothing to stop. */
    public void deactivate() {
    }
}
