/*
 * Answers yes/no questions about which meet features may be used in the session that MeetManager's
 * session ID points to. Most checks combine up to four sources with logical AND: global
 * FeatureFlags, restriction levels from MeetRestrictions.loadFromPreferences, local UsageLimits
 * when MeetManager.useLocalRestrictions is on, and the MeetSessionConfig of the controller
 * registered under "MeetSessionController". A level of LEVEL_UNKNOWN usually leaves the decision
 * to the other sources, while any other level must equal LEVEL_ENABLED; checks written as !=
 * LEVEL_DISABLED let unknown pass as well. When no session controller is registered, the session
 * step is skipped and each method falls back to its own default, true for some and false for
 * others. Every call re-reads the levels and looks up the controller again.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MeetPermissions {

    /**
     * Requires isRecordingSupported first; with a session controller the answer is its recording
     * switch, which isRecordingSupported has already ANDed in, and with none it is true.
     */
    public static boolean isRecordingAllowed() {
        if (!isRecordingSupported() ) {
            return false;
        }

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (sessionController != null) {
            return sessionController.getMeetSessionConfig().isRecordingEnabled();
        }

        return true;
    }

    /**
     * Starts from UsageLimits.isMeetRecordingEnabled, adds UsageLimits.isMeetRecordingAllowed only
     * under local restrictions, then ANDs in the session's recording switch if a controller
     * exists; no restriction level is consulted.
     */
    public static boolean isRecordingSupported() {
        boolean isUsageAllowed = UsageLimits.isMeetRecordingEnabled();
        if( MeetManager.useLocalRestrictions() ) {
            //2. check local restrictions
            isUsageAllowed = isUsageAllowed && UsageLimits.isMeetRecordingAllowed();
        }

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (sessionController != null) {
            return isUsageAllowed && sessionController.getMeetSessionConfig().isRecordingEnabled();
        } else {
            return isUsageAllowed;
        }
    }

    /**
     * Unlike isRecordingAllowed, a missing session controller gives false, so auto recording needs
     * a registered session whose config turns it on.
     */
    public static boolean isAutoRecordingAllowed() {
        if (!isRecordingSupported())
            return false;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isAutoRecordingEnabled();
        }

        return false;
    }

    /**
     * The disable_telephony boolean resource overrides everything else. Otherwise the local
     * limits, the global flag and the session's telephony switch are ANDed, and the audio level is
     * applied last: with all three true, audioLevel LEVEL_UNKNOWN gives true and LEVEL_DISABLED
     * gives false.
     */
    public static boolean isTelephonyAllowed() {
        if(BooleanResourceCache.getInstance().isEnabled(R.bool.disable_telephony))
            return false;

        //0. check global config
        boolean isConfigTelephonyEnabled = FeatureFlags.getInstance().isMeetTelephonyEnabled();

        //1. check server prf
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        // Without local restrictions these levels come from the session, where audioLevel is
        // LEVEL_ENABLED if either telephony or VoIP is on; a session with VoIP but no telephony is
        // rejected by the isTelephonyEnabled step below, not by the level.
        MeetRestrictions.RestrictionLevels levels = restrictions.loadFromPreferences();
        int audioLevel = levels.audioLevel;

        //2. check local restrictions
        boolean isLocalAllowed = UsageLimits.isMeetTelephonyEnabled();
        if( MeetManager.useLocalRestrictions() )
            isLocalAllowed = isLocalAllowed && UsageLimits.isMeetTelephonyAllowed();

        boolean allowed = isLocalAllowed && isConfigTelephonyEnabled;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isTelephonyEnabled();
        }

        if (audioLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return allowed;
        }
        return allowed && audioLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * Same structure as isTelephonyAllowed, using the meet-audio flag, the VoIP usage limits and
     * the session's VoIP switch, without the resource override; it reads the same audioLevel, so
     * an audio restriction blocks VoIP and telephony together.
     */
    public static boolean isVoIPAllowed() {
        //0. check global config
        boolean isConfigVoIPEnabled = FeatureFlags.getInstance().shouldShowMeetAudio();

        //1. check server prf
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        MeetRestrictions.RestrictionLevels levels = restrictions.loadFromPreferences();
        int audioLevel = levels.audioLevel;

        //2. check local restrictions
        boolean isLocalAllowed = UsageLimits.isMeetVoipEnabled();
        if (MeetManager.useLocalRestrictions()) {
            isLocalAllowed = isLocalAllowed && UsageLimits.isMeetVoipAllowed();
        }

        boolean allowed = isLocalAllowed && isConfigVoIPEnabled;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isVoIPEnabled();
        }

        if (audioLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return allowed;
        }
        return allowed && audioLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * Video has no UsageLimits step; only the global video flag, the session's video switch and
     * videoLevel count.
     */
    public static boolean isVideoAllowed() {

        //0. check global config
        boolean isConfigVideoEnabled = FeatureFlags.getInstance().shouldShowMeetVideo();

        //1. check server prf
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        MeetRestrictions.RestrictionLevels levels = restrictions.loadFromPreferences();

        int videoLevel = levels.videoLevel;
        boolean allowed = isConfigVideoEnabled;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (sessionController != null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isVideoEnabled();
        }

        if (videoLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return allowed;
        }
        return allowed && videoLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * Requires video first. attendeeVideoLevel is compared with != LEVEL_DISABLED, so an unknown
     * level passes; the session-derived levels never set this field, so without local restrictions
     * only the session's attendee-camera switch can refuse.
     */
    public static boolean isCameraByAttendeeAllowed() {
        if (!isVideoAllowed())
            return false;

        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        MeetRestrictions.RestrictionLevels levels = restrictions.loadFromPreferences();
        boolean allowed = levels.attendeeVideoLevel != MeetRestrictions.LEVEL_DISABLED;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
        }

        return allowed;
    }

    /**
     * Stricter than the unmute checks: the level must be exactly LEVEL_ENABLED, so an unknown
     * level yields false. Under local restrictions the tag must equal "1"; otherwise the level
     * mirrors the same session switch that is ANDed again below.
     */
    public static boolean isAttendeeJoinMutedAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int attendeeJoinMutedLevel = restrictions.loadFromPreferences().attendeeMuteOnEntryLevel;
        boolean allowed = attendeeJoinMutedLevel == MeetRestrictions.LEVEL_ENABLED;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
        }

        return allowed;
    }

    /**
     * Only an explicit LEVEL_DISABLED blocks here; an unknown level passes, and the session's
     * attendee-unmute switch must also be on when a controller exists.
     */
    public static boolean isUnmuteByAttendeeAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int unmuteLevel = restrictions.loadFromPreferences().attendeeUnmuteLevel;
        boolean allowed = unmuteLevel != MeetRestrictions.LEVEL_DISABLED;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }

        return allowed;
    }

    /**
     * Same pattern as isUnmuteByAttendeeAllowed, reading hostUnmuteLevel, whose local tag counts
     * as enabled only when it equals "1".
     */
    public static boolean isUnmuteByHostAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int unmuteLevel = restrictions.loadFromPreferences().hostUnmuteLevel;
        boolean allowed = unmuteLevel != MeetRestrictions.LEVEL_DISABLED;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isUnmuteByHostEnabled();
        }
        return allowed;
    }

    /**
     * Same pattern again for presenters, using presenterUnmuteLevel and the session's
     * presenter-unmute switch.
     */
    public static boolean isUnmuteByPresenterAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int unmuteLevel = restrictions.loadFromPreferences().presenterUnmuteLevel;
        boolean allowed = unmuteLevel != MeetRestrictions.LEVEL_DISABLED;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isUnmuteByPresenterEnabled();
        }

        return allowed;
    }

    /**
     * Requires VoIP first. The global flag is negated because it reports auto join as disabled.
     * autoJoinAudioLevel comes from a tag that counts as enabled only when it equals "1", and an
     * unknown level leaves the flag and the session switch to decide.
     */
    public static boolean isAutoJoinVoIPAllowed() {
        if (!isVoIPAllowed())
            return false;

        boolean isConfigAutoJoinAudioEnabled = !FeatureFlags.getInstance().isMeetAudioAutoJoinDisabled();
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int audioLevel = restrictions.loadFromPreferences().autoJoinAudioLevel;

        boolean allowed = isConfigAutoJoinAudioEnabled ;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = allowed && sessionController.getMeetSessionConfig().isAutoJoinVoIPEnabled();
        }

        if (audioLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return allowed;
        }
        return allowed && audioLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * Requires video; with no session controller the answer is false, otherwise it is the
     * session's auto-start-video switch.
     */
    public static boolean isAutoStartVideoAllowed() {
        if(!isVideoAllowed()) {
            return false;
        }

        boolean allowed = false;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isAutoStartVideoEnabled();
        }
        return allowed;
    }

    public static boolean isDialOutAllowed() {
        if (!isShareScreenAllowed())
            return false;

        return false;
    }

    /**
     * Requires participant invites to be allowed and MeetConfig's inviteForAttendee switch;
     * attendeeInviteLevel must then be LEVEL_ENABLED unless it is unknown, which it stays on the
     * session-derived path because that path never sets it.
     */
    public static boolean isInviteForAttendeeAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int inviteLevel = restrictions.loadFromPreferences().attendeeInviteLevel;

        if (inviteLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return isInviteParticipantAllowed() && MeetConfig.getInstance().getFeatures().inviteForAttendee;
        }
        return isInviteParticipantAllowed() && MeetConfig.getInstance().getFeatures().inviteForAttendee
                && inviteLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * The base answer is the session's invite switch, or true when no controller is registered;
     * inviteLevel then narrows it, e.g. a base of true with LEVEL_DISABLED gives false, and with
     * LEVEL_UNKNOWN gives true.
     */
    public static boolean isInviteParticipantAllowed() {
        boolean allowed = false;
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int inviteLevel = restrictions.loadFromPreferences().inviteLevel;

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            allowed = sessionController.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        else {
            allowed = true;
        }

        if (inviteLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return allowed;
        }
        return allowed && inviteLevel == MeetRestrictions.LEVEL_ENABLED;
    }


    /**
     * Defaults to true without a session controller; no restriction level or MeetConfig switch is
     * consulted.
     */
    public static boolean isMeetIdAllowed() {

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isMeetIDEnabled();
        }

        return true;
    }

    /**
     * The session's link switch takes precedence; MeetConfig.meetLinkEnabled decides only when no
     * controller is registered.
     */
    public static boolean isMeetLinkAllowed() {
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isMeetLinkEnabled();
        }

        return  MeetConfig.getInstance().getFeatures().meetLinkEnabled;
    }

    /**
     * Participant invites and the meet link must both be allowed before the MeetConfig
     * inviteViaSMS switch is read.
     */
    public static boolean isInviteViaSMSAllowed() {
        boolean allowed = false;

        if (!isInviteParticipantAllowed()) {
            return allowed;
        }

        if (!isMeetLinkAllowed()) {
            return allowed;
        }

        MeetConfig meetConfig = MeetConfig.getInstance();
        return meetConfig.getFeatures().inviteViaSMS;
    }

    /**
     * Combines the global share-screen flag with MeetConfig.shareScreenEnabled and sharingLevel,
     * with no session switch; on the session-derived path sharingLevel stays LEVEL_UNKNOWN, so
     * only the two flags decide.
     */
    public static boolean isShareScreenAllowed() {
        boolean isConfigShareEnabled = FeatureFlags.getInstance().shouldShowMeetShareScreen();
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int shareLevel = restrictions.loadFromPreferences().sharingLevel;

        if (shareLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return isConfigShareEnabled && MeetConfig.getInstance().getFeatures().shareScreenEnabled;
        }
        return isConfigShareEnabled && shareLevel == MeetRestrictions.LEVEL_ENABLED
                && MeetConfig.getInstance().getFeatures().shareScreenEnabled;
    }

    /**
     * Uses shareFileLevel, MeetConfig.shareDocumentEnabled and isAddFileAllowed, which defers to
     * the session's add-file switch.
     */
    public static boolean isShareDocumentAllowed() {
        boolean isConfigShareEnabled = MeetConfig.getInstance().getFeatures().shareDocumentEnabled;
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int shareLevel = restrictions.loadFromPreferences().shareFileLevel;

        if (shareLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return isConfigShareEnabled && isAddFileAllowed();
        }
        return shareLevel == MeetRestrictions.LEVEL_ENABLED && isConfigShareEnabled && isAddFileAllowed();
    }

    /**
     * True when no session controller is registered.
     */
    public static boolean isAddFileAllowed() {

        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isAddFileEnabled();
        }

        return true;
    }

    /**
     * attendeeAnnotateLevel is set only under local restrictions, so otherwise
     * MeetConfig.enableAnnotateOfParticipants decides alone.
     */
    public static boolean isAnnotationAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int annotateLevel = restrictions.loadFromPreferences().attendeeAnnotateLevel;
        boolean isConfigAnnotateEnabled = MeetConfig.getInstance().getFeatures().enableAnnotateOfParticipants;

        if (annotateLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return isConfigAnnotateEnabled;
        }
        return isConfigAnnotateEnabled && annotateLevel == MeetRestrictions.LEVEL_ENABLED;
    }

    /**
     * The session's clip-screen switch, or true when no controller is registered.
     */
    public static boolean isClipScreenAllowed() {
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if(sessionController!=null) {
            return sessionController.getMeetSessionConfig().isClipMeetScreenEnabled();
        }
        return true;
    }

    /**
     * This and the next four checks return fixed values without consulting flags, levels or the
     * session.
     */
    public static boolean isFileTransferAllowed() {
        return true;
    }

    public static boolean isNoteAllowed() {
        return true;
    }

    public static boolean isMeetLiteAllowed() {
        return false;
    }

    public static boolean isWhiteboardAllowed() {
        return false;
    }

    public static boolean isPollAllowed() {
        return false;
    }

    /**
     * participantPanelDisabled is negative-sense, so it is inverted: the flag set to false with
     * participantLevel LEVEL_UNKNOWN gives true.
     */
    public static boolean isParticipantPanelAllowed() {
        MeetRestrictions restrictions = MeetRestrictions.getInstance();
        int participantPanelLevel = restrictions.loadFromPreferences().participantLevel;
        boolean isConfigDisabled = MeetConfig.getInstance().getFeatures().participantPanelDisabled;

        if (participantPanelLevel == MeetRestrictions.LEVEL_UNKNOWN) {
            return !isConfigDisabled;
        }
        return participantPanelLevel == MeetRestrictions.LEVEL_ENABLED && !isConfigDisabled;
    }

    /**
     * Reflects only the global presence-indicator flag, not whether a session controller exists.
     */
    public static boolean isSessionActive() {
        return FeatureFlags.getInstance().shouldShowPresenceIndicator();
    }
}
