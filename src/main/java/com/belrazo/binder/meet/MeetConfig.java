/*
 * Holds one process-wide set of meet feature switches, created lazily on the first getInstance
 * call and kept from then on. The Features object is created along with the config and handed out
 * live, so any code that flips one of its public fields changes what later permission checks read.
 * MeetPermissions reads several of these fields directly, such as inviteViaSMS, meetLinkEnabled,
 * shareScreenEnabled and participantPanelDisabled. Most switches are positive, while chatDisabled
 * and participantPanelDisabled work the other way round, where true means the feature is off.
 */
package com.belrazo.binder.meet;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class used to hold Meet features
 */
public class MeetConfig {
    /**
     * Single shared config, null until the first getInstance call creates it.
     */
    private static MeetConfig instance;

    private Features features = new Features();

    public static MeetConfig getInstance() {
        if (instance == null) {
            instance = new MeetConfig();
        }
        return instance;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * Plain mutable switches with defaults, read and written directly as fields rather than
     * through accessors.
     */
    public static class Features {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;

        public boolean meetRecordingEnabled = true;
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;

        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;

        public boolean meetLinkEnabled = true;

        public boolean enableAnnotateOfParticipants = true;

        @Deprecated
        public boolean hasParticipantsList = true;

        /**
         * Muting attendees on entry and the host and presenter unmute switches default to off,
         * unlike most switches here.
         */
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;

        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;

        /**
         * Negative-sense flags where true turns the chat or the participant panel off, so
         * MeetPermissions.isParticipantPanelAllowed inverts the latter.
         */
        public boolean chatDisabled = false;
        public boolean participantPanelDisabled = false;

        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        /**
         * Builds the text with commons-lang ToStringBuilder, listing every switch as a name=value
         * pair, including the private ones.
         */
        @Override
        public String toString() {
            ToStringBuilder b = new ToStringBuilder(this);
            b.append("telephonyEnabled", telephonyEnabled);
            b.append("voiceIPEnabled", voiceIPEnabled);
            b.append("videoEnabled", videoEnabled);
            b.append("shareScreenEnabled", shareScreenEnabled);
            b.append("shareDocumentEnabled", shareDocumentEnabled);

            b.append("meetRecordingEnabled", meetRecordingEnabled);
            b.append("scheduleMeetEnabled", scheduleMeetEnabled);
            b.append("autoJoinVOIP", autoJoinVOIP);
            b.append("autoStartVideo", autoStartVideo);

            b.append("inviteParticipants", inviteParticipants);
            b.append("inviteForAttendee", inviteForAttendee);
            b.append("inviteViaSMS", inviteViaSMS);
            b.append("inviteViaEmail", inviteViaEmail);

            b.append("meetLinkEnabled", meetLinkEnabled);

            b.append("enableAnnotateOfPartcipants", enableAnnotateOfParticipants);
            b.append("hasParticipantsList", hasParticipantsList);
            b.append("attendeeJoinMeetMuted", attendeeJoinMeetMuted);
            b.append("hasUnmuteForAttendee", hasUnmuteForAttendee);
            b.append("hasVideoForAttendee", hasVideoForAttendee);
            b.append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled);
            b.append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter);

            b.append("supportMeetFloatMode", supportMeetFloatMode);
            b.append("clipMeetScreenEnabled", clipMeetScreenEnabled);
            b.append("saveMeetFileEnabled", saveMeetFileEnabled);

            b.append("chatDisabled", chatDisabled);
            b.append("participantPanelDisabled", participantPanelDisabled);
            b.append("ringCallEnabled", ringCallEnabled);
            b.append("hideMeetID", hideMeetID);

            return b.toString();
        }

    }
}
