/*
 * Turns meet restrictions into per-feature levels of LEVEL_ENABLED, LEVEL_DISABLED or
 * LEVEL_UNKNOWN. loadFromPreferences chooses the source. Under MeetManager.useLocalRestrictions it
 * reads MeetManager tag values into one cached RestrictionLevels object. Otherwise it derives a
 * fresh object from the current session's MeetSessionConfig. MeetPermissions calls it on every
 * check and treats LEVEL_UNKNOWN as leaving the decision to its other sources.
 */
package com.belrazo.binder.meet;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * Singleton class used to preload the restrictions for the current session.
 */
public class MeetRestrictions {


    /**
     * Shared instance, created lazily by getInstance and dropped by reset.
     */
    private static MeetRestrictions instance;
    /**
     * Reused and overwritten by each local-restrictions load, so a caller holding it sees the
     * values of later loads.
     */
    private RestrictionLevels levels;

    public MeetRestrictions() {

    }

    public static MeetRestrictions getInstance() {
        if (instance == null) {
            instance = new MeetRestrictions();
        }
        return instance;
    }

    /**
     * Clears the static instance rather than this object's state, so the next getInstance builds a
     * new object with no cached levels, while references already held keep the old one.
     */
    public void reset() {
        instance = null;
    }


    /**
     * Builds a new object on each call. Audio is disabled only when both telephony and VoIP are
     * off. Sharing, file sharing, annotate, attendee invite, participant and attendee video are
     * never set here and stay LEVEL_UNKNOWN. Without a controller or session config, every level
     * is LEVEL_UNKNOWN.
     */
    public RestrictionLevels loadFromSession() {
        RestrictionLevels levels = new RestrictionLevels();

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (null != sessionController && null != sessionController.getMeetSessionConfig()) {
            MeetSessionConfig sessionConfig = sessionController.getMeetSessionConfig();


            levels.audioLevel = (!sessionConfig.isTelephonyEnabled() && !sessionConfig.isVoIPEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.videoLevel = (!sessionConfig.isVideoEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.inviteLevel = (!sessionConfig.isInviteParticipantEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.autoJoinAudioLevel = (!sessionConfig.isAutoJoinVoIPEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.attendeeUnmuteLevel = (!sessionConfig.isUnmuteByAttendeeEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.attendeeMuteOnEntryLevel = (!sessionConfig.isAttendeeJoinVoIPMutedEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.hostUnmuteLevel = (!sessionConfig.isUnmuteByHostEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;
            levels.presenterUnmuteLevel = (!sessionConfig.isUnmuteByPresenterEnabled()) ? MeetRestrictions.LEVEL_DISABLED : MeetRestrictions.LEVEL_ENABLED;

            return levels;
        }
        return levels;
    }

    public RestrictionLevels loadFromPreferences() {
        MeetManager.getInstance();
        if(MeetManager.useLocalRestrictions()) {
            if (levels == null) {
                levels = new RestrictionLevels();
            }

            // Each call re-reads every tag and overwrites the cached fields, so a changed tag
            // shows up on the next load.
            levels.audioLevel = checkLevel("MEET_WITHOUT_AUDIO");
            levels.videoLevel = checkLevel("MEET_WITHOUT_VIDEO");
            levels.sharingLevel = checkLevel("MEET_WITHOUT_SHARING");
            levels.shareFileLevel = checkLevel("MEET_WITHOUT_SHARE_FILE");
            levels.inviteLevel = checkLevel("MEET_WITHOUT_INVITE");
            levels.attendeeAnnotateLevel = checkLevel("MEET_ATTENDEE_WITHOUT_ANNOTATE");
            levels.attendeeInviteLevel = checkLevel("MEET_ATTENDEE_WITHOUT_INVITE");

            levels.participantLevel = checkLevel("MEET_WITHOUT_PARTICIPANT");
            // Auto join, mute on entry and the host and presenter unmute-all tags count as enabled
            // only when they equal "1"; the WITHOUT-style tags count as enabled only when they
            // equal "0".
            levels.autoJoinAudioLevel = checkLevel("MEET_AUTO_JOIN_AUDIO", "1");
            levels.attendeeUnmuteLevel = checkLevel("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE");
            levels.attendeeMuteOnEntryLevel = checkLevel("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");

            levels.attendeeVideoLevel = checkLevel("MEET_ATTENDEE_WITHOUT_VIDEO");

            levels.hostUnmuteLevel = checkLevel("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            levels.presenterUnmuteLevel = checkLevel("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");

            return levels;
        }
        else {
            return loadFromSession();
        }
    }

    // An empty tag is unknown; a tag equal to keyEnabled is enabled, any other value disabled.
    public int checkLevel(String feature, String keyEnabled ) {
        // The default passed is null, and TextUtils.isEmpty below treats null and empty alike,
        // both giving LEVEL_UNKNOWN.
        String tag = MeetManager.getInstance().getTagValue(feature, (String)null);

        if(TextUtils.isEmpty(tag))
            return LEVEL_UNKNOWN;

        // keyEnabled must be non-null because equals is called on it. Example: with keyEnabled
        // "0", tag "0" gives LEVEL_ENABLED and tag "1" gives LEVEL_DISABLED; with keyEnabled "1"
        // the results swap.
        return keyEnabled.equals(tag) ? LEVEL_ENABLED : LEVEL_DISABLED;
    }

    /**
     * Default for restriction tags, where a tag of "0" means the feature is enabled.
     */
    public int checkLevel(String feature) {
        return checkLevel(feature, "0");
    }


    /**
     * The object representing the restrictions of the current session.
     */
    public class RestrictionLevels {

        /**
         * Every level starts unknown, and a load overwrites only the fields its source covers.
         */
        public int audioLevel = LEVEL_UNKNOWN;
        public int videoLevel = LEVEL_UNKNOWN;
        public int sharingLevel = LEVEL_UNKNOWN;
        public int shareFileLevel = LEVEL_UNKNOWN;
        public int inviteLevel = LEVEL_UNKNOWN;
        public int attendeeInviteLevel = LEVEL_UNKNOWN;
        public int attendeeAnnotateLevel = LEVEL_UNKNOWN;
        public int participantLevel = LEVEL_UNKNOWN;

        public int autoJoinAudioLevel = LEVEL_UNKNOWN;
        public int attendeeMuteOnEntryLevel = LEVEL_UNKNOWN;
        public int attendeeUnmuteLevel = LEVEL_UNKNOWN;
        public int attendeeVideoLevel = LEVEL_UNKNOWN;
        public int hostUnmuteLevel = LEVEL_UNKNOWN;
        public int presenterUnmuteLevel = LEVEL_UNKNOWN;
    }

    /**
     * Package-private level codes that MeetPermissions compares against with == and !=.
     */
    static final int LEVEL_ENABLED = 0;
    static final int LEVEL_DISABLED = 1;
    static final int LEVEL_UNKNOWN = 2;

}
