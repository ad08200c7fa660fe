/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

/** One person in a meet, as the session reports them. */
public interface Participant {
    enum AudioStatus { None, Mute, Unmute }

    enum VideoStatus { NotIn, InCameraOff, InCameraOn }

    enum TelephonyStatus { None, Mute, Unmute }

    String getParticipantId();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getName();

    String getOrgId();

    boolean isExternal();

    boolean isMyself();

    AudioStatus getAudioStatus();

    VideoStatus getVideoStatus();

    TelephonyStatus getTelephonyStatus();
}
