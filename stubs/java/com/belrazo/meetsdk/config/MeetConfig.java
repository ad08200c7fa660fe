/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.config;

/** Settings of the meets the app starts. */
public class MeetConfig {
    /** How a new meet starts. */
    public static class StartOptions {
        public String topic;
        public boolean autoJoinAudio;
        /** The binder the meet runs in, or null for a new one. */
        public String boardId;
        /** The meet type (a call's). */
        public int type;
    }
}
