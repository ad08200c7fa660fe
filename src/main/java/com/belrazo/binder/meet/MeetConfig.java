package com.belrazo.binder.meet;

import i.a.b.b.j.c_2;

/**
 * Class used to hold Meet features
 */
public class MeetConfig {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static MeetConfig instance;

    private Features features = new Features();

    public static MeetConfig getInstance() {
        if (instance == null) {
            instance = new MeetConfig();
        }
        return instance;
    }

    /**
     * Returns the live Features object, so a field changed by one caller is seen by every reader.
     */
    public Features getFeatures() {
        return features;
    }

    /**
     * Meet feature switches. Most default to true. autoJoinVOIP, autoStartVideo,
     * attendeeJoinMeetMuted, host and presenter unmute, chatDisabled, participantPanelDisabled,
     * hideMeetID and scheduleMeetEnabled default to false.
     */
    public static class Features {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;

        public boolean meetRecordingEnabled = true;
        /**
         * This field and inviteViaEmail are private, so outside this class only toString exposes
         * them.
         */
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;

        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;

        public boolean meetLinkEnabled = true;

        public boolean enableAnnotateOfParticipants = true;

        /**
         * Deprecated, but toString still includes it.
         */
        @Deprecated
        public boolean hasParticipantsList = true;

        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;

        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;

        public boolean chatDisabled = false;
        public boolean participantPanelDisabled = false;

        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        /**
         * Passes every field, private ones included, with its name, in declaration order.
         */
        @Override
        public String toString() {
            c_2 b = new c_2(this);
            b.a("telephonyEnabled", telephonyEnabled);
            b.a("voiceIPEnabled", voiceIPEnabled);
            b.a("videoEnabled", videoEnabled);
            b.a("shareScreenEnabled", shareScreenEnabled);
            b.a("shareDocumentEnabled", shareDocumentEnabled);

            b.a("meetRecordingEnabled", meetRecordingEnabled);
            b.a("scheduleMeetEnabled", scheduleMeetEnabled);
            b.a("autoJoinVOIP", autoJoinVOIP);
            b.a("autoStartVideo", autoStartVideo);

            b.a("inviteParticipants", inviteParticipants);
            b.a("inviteForAttendee", inviteForAttendee);
            b.a("inviteViaSMS", inviteViaSMS);
            b.a("inviteViaEmail", inviteViaEmail);

            b.a("meetLinkEnabled", meetLinkEnabled);

            b.a("enableAnnotateOfPartcipants", enableAnnotateOfParticipants);
            b.a("hasParticipantsList", hasParticipantsList);
            b.a("attendeeJoinMeetMuted", attendeeJoinMeetMuted);
            b.a("hasUnmuteForAttendee", hasUnmuteForAttendee);
            b.a("hasVideoForAttendee", hasVideoForAttendee);
            b.a("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled);
            b.a("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter);

            b.a("supportMeetFloatMode", supportMeetFloatMode);
            b.a("clipMeetScreenEnabled", clipMeetScreenEnabled);
            b.a("saveMeetFileEnabled", saveMeetFileEnabled);

            b.a("chatDisabled", chatDisabled);
            b.a("participantPanelDisabled", participantPanelDisabled);
            b.a("ringCallEnabled", ringCallEnabled);
            b.a("hideMeetID", hideMeetID);

            return b.toString();
        }

    }
}
