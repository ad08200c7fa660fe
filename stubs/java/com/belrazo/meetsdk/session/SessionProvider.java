/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.session;

import com.belrazo.binder.model.entity.UserBoard;

/** The provider of meet sessions; here only the parameters of a meet to start. */
public interface SessionProvider {

    class StartMeetParams {
        public String topic;
        public String meetBinderId;
        public String originalBinderId;
        public boolean autoRecording;
        public boolean isUCMeet;
        public boolean isCall;
        /** The binder of a scheduled meet, whose meet key the start reuses. */
        public UserBoard userBoard;
    }
}
