/*
 * Holds one boolean switch per meet feature, each set by its field initializer and read through
 * its own getter, plus a list of extra add-file entries. MeetSessionControllerImpl creates one of
 * these per controller and hands it to the meet screens. Related switches are kept as separate
 * fields, and no getter combines them.
 */
package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * What a meet allows, as the SDK's host app configures it for the meet's controller: audio
 * (VoIP, telephony), video, recording, invites, chat, meet ID and link, unmute rules and the
 * extra add-file entries. Everything a meet normally offers is on; automatic recording, video,
 * host location sharing and muted entry are off.
 */
public class MeetSessionConfig {
    /**
     * Separate from mVideoEnabled and mAutoStartVideoEnabled. A caller that needs both must check
     * each getter.
     */
    private boolean mActivateCameraByAttendeeEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mAttendeeJoinVoIPMutedEnabled = false;
    /**
     * Auto-join is its own flag. isAutoJoinVoIPEnabled does not look at mVoIPEnabled below.
     */
    private boolean mAutoJoinVoIPEnabled = true;
    /**
     * Independent of mRecordingEnabled, which stays on while this is off.
     */
    private boolean mAutoRecordingEnabled = false;
    /**
     * Read only through isAutoShareHostLocation, the one getter here not named with "Enabled".
     */
    private boolean mAutoShareHostLocation = false;
    /**
     * Independent of mVideoEnabled. Video may be allowed while not starting on its own.
     */
    private boolean mAutoStartVideoEnabled = false;
    private boolean mChatEnabled = true;
    private boolean mClipMeetScreenEnabled = true;
    private boolean mInviteParticipantEnabled = true;
    private boolean mMeetIDEnabled = true;
    private boolean mMeetLinkEnabled = true;
    private boolean mMinimizeViewEnabled = true;
    private boolean mRecordingEnabled = true;
    private boolean mTelephonyEnabled = true;
    /**
     * The three unmute permissions are kept per role (attendee, host, presenter), so turning one
     * off leaves the other two as they are.
     */
    private boolean mUnmuteByAttendeeEnabled = true;
    private boolean mUnmuteByHostEnabled = true;
    private boolean mUnmuteByPresenterEnabled = true;
    private boolean mVideoEnabled = true;
    private boolean mVoIPEnabled = true;
    /**
     * Has no initializer, so it starts null, unlike every boolean switch above, which starts with
     * a set value.
     */
    private List<ChatConfig.AddFileEntry> mExtraAddFileEntries;

    public boolean isActivateCameraByAttendeeEnabled() {
        return mActivateCameraByAttendeeEnabled;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return mAttendeeJoinVoIPMutedEnabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return mAutoJoinVoIPEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return mAutoRecordingEnabled;
    }

    public boolean isAutoShareHostLocation() {
        return mAutoShareHostLocation;
    }

    public boolean isAutoStartVideoEnabled() {
        return mAutoStartVideoEnabled;
    }

    public boolean isChatEnabled() {
        return mChatEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return mClipMeetScreenEnabled;
    }

    public boolean isInviteParticipantEnabled() {
        return mInviteParticipantEnabled;
    }

    public boolean isMeetIDEnabled() {
        return mMeetIDEnabled;
    }

    public boolean isMeetLinkEnabled() {
        return mMeetLinkEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return mMinimizeViewEnabled;
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    public boolean isTelephonyEnabled() {
        return mTelephonyEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return mUnmuteByAttendeeEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return mUnmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return mUnmuteByPresenterEnabled;
    }

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public boolean isVoIPEnabled() {
        return mVoIPEnabled;
    }

    /** The host app's own add-file menu entries, or null for none. */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return mExtraAddFileEntries;
    }
}
