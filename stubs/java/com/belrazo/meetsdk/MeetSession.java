/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

/** A running meet session. */
public interface MeetSession {
    enum RecordingStatus { None, Started, Paused }
}
