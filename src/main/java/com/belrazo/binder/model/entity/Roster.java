/*
 * Represents one session participant, read from stored fields for identity, role and media state.
 * Audio state has two sources: a status pushed locally through setAudioComponentStatus, which wins
 * whenever set, and server flags used otherwise, so getAudioStatus, isInVoip and isVoipMuted all
 * depend on whether that setter has been called. getUpdateType decodes a bit mask and isInCall
 * builds on it, while getName assembles a display name whose part order depends on the last name's
 * first character. Equality is by participant id.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService;

import com.belrazo.binder.support.WaitingRoomStatus;
import com.belrazo.binder.support.NameFormatter;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionRoster;
import com.belrazo.util.Log;

public class Roster extends UserInfo implements SessionRoster {
    private Team team;
    /**
     * Null until setAudioComponentStatus is called; while null, audio state comes from the server
     * flags.
     */
    private AudioStatus audioComponentStatus = null;

    public Roster(SdkService client, String orgId, String rosterId) {
        super(orgId, rosterId);
    }

    @Override
    public String getParticipantId() {
        return getString("id");
    }

    @Override
    public String getEmail() {
        return getString("email");
    }

    @Override
    public String getFirstName() {
        return getString("first_name");
    }

    @Override
    public String getLastName() {
        return getString("last_name");
    }

    @Override
    public String getOrgId() {
        return getString("org_id");
    }

    public boolean isHost() {
        return getBoolean("is_host");
    }

    @Override
    public boolean isExternal() {
        return getBoolean("is_external");
    }

    public boolean isPresenter() {
        return getBoolean("is_presenter");
    }

    public boolean isConnected() {
        return getBoolean("isonline");
    }

    public boolean isTeam() {
        return getBoolean("is_team");
    }

    public boolean isPureTelephonyRoster() {
        return getBoolean("is_pure_telephony_roster");
    }

    public InviteResponse getInviteState() {
        int state = getInt("invite_response");
        return InviteResponse.fromValue(state);
    }

    public long getParticipantNumber() {
        return super.getLong("participant_number");
    }

    public long getSsrc() {
        return getLong("ssrc");
    }

    public String getPicture2() {
        return getString("picture");
    }

    public String getPicture2x() {
        return getString("picture2x");
    }

    public String getPicture4x() {
        return getString("picture4x");
    }

    public String getUniqueId2() {
        return getString("unique_id");
    }

    public Team getTeam() {
        String teamId = getString("team");
        if (StringUtils.isEmpty(teamId)) {
            team = null;
        } else {
            // teamId cannot be null on this branch, so equals is called on it directly; the Team
            // is rebuilt only when the id differs and takes its object id from
            // client.getSdkVersion().
            if (team == null || !teamId.equals(team.getId())) {
                team = new Team();
                team.setId(teamId);
                team.setObjectId(client.getSdkVersion());
            }
        }
        return team;
    }

    public String getTimeZone() {
        return getString("time_zone");
    }

    public void setAudioComponentStatus(AudioStatus status) {
        audioComponentStatus = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" + audioComponentStatus);
    }

    // A locally set status takes precedence over the server flag.
    @Override
    public AudioStatus getAudioStatus() {
        if (audioComponentStatus != null) {
            return audioComponentStatus;
        } else if (isMyself()) {
            return AudioStatus.None;
        } else {
            boolean status = getBoolean("is_voip_muted");
            return status ? AudioStatus.Mute : AudioStatus.Unmute;
        }
    }

    public static boolean isMxWebId(String id) {
        // Plain prefix test; a null id gives false.
        return id != null && id.startsWith("mxweb");
    }

    public UpdateType getUpdateType() {
        int updateType = getInt("update_types");
        // Bits are tested from lowest to highest and the first set one wins, so 6 (bits 2 and 4)
        // gives Telephony, and a value such as 16 with none of these bits gives None.
        if (updateType == 0) {
            return UpdateType.None;
        } else if ((updateType & 1) == 1) {
            return UpdateType.Voip;
        } else if ((updateType & 2) == 2) {
            return UpdateType.Telephony;
        } else if ((updateType & 4) == 4) {
            return UpdateType.Video;
        } else if ((updateType & 8) == 8) {
            return UpdateType.Tag;
        }
        return UpdateType.None;
    }


    @Override
    public VideoStatus getVideoStatus() {
        if (isInVideo()) {
            // Camera state is consulted only while in a video session; otherwise the result is
            // NotIn whatever is_broadcast holds.
            return isBroadcast() ? VideoStatus.InCameraOn : VideoStatus.InCameraOff;
        }
        return VideoStatus.NotIn;
    }

    @Override
    public TelephonyStatus getTelephonyStatus() {
        // Telephony presence is checked before muting, so a muted flag without a telephony session
        // still reports None.
        if (!isInTelephony()) {
            return TelephonyStatus.None;
        } else if (isTelephonyMuted()) {
            return TelephonyStatus.Mute;
        } else {
            return TelephonyStatus.Unmute;
        }
    }

    public WaitingRoomStatus getWaitingRoomStatus() {
        return WaitingRoomStatus.fromValue(super.getInt("waiting_room_status"));
    }

    @Override
    public boolean isMyself() {
        return getBoolean("is_myself");
    }

    public boolean isInCall() {
        UpdateType type = getUpdateType();
        // Follows getUpdateType's lowest-bit rule, so 5 (Voip) counts as in a call while 12 (Video
        // and Tag) does not.
        return type == UpdateType.Voip || type == UpdateType.Telephony;
    }

    public boolean isInVoip() {
        // With a local status set, another participant already in telephony is reported as not in
        // VoIP; otherwise any status but None counts as joined.
        if (audioComponentStatus != null) {
            if (!isMyself() && isInTelephony()) {
                return false;
            } else {
                return audioComponentStatus == AudioStatus.None ? false : true;
            }
        }

        // Without a local status the current user is never reported in VoIP, while others follow
        // is_in_voip_session.
        if (!isMyself()) {
            return getBoolean("is_in_voip_session");
        } else {
            return false;
        }
    }

    public boolean isInTelephony() {
        return getBoolean("is_in_telephony_Session");
    }

    public boolean isTelephonyMuted() {
        return getBoolean("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        // Goes through getAudioStatus, so a local status overrides the server mute flag here too.
        return getAudioStatus() == AudioStatus.Mute;
    }

    public boolean isInVideo() {
        return getBoolean("is_in_video_session");
    }

    public boolean isBroadcast() {
        return getBoolean("is_broadcast");
    }

    @Override
    public String toString() {
        // Calls isInVoip and getAudioStatus, so the output reflects any locally set audio status.
        return "[RosterId=" + getParticipantId() +
                ", identityId=" + getUniqueId2() +
                ", email=" + getEmail() + ", isPresenter=" + isPresenter() +
                ", isHost=" + isHost() +
                ", inviteState=" + getInviteState() +
                ", orgId=" + getOrgId() +
                ", ssrc=" + getSsrc() +
                "," + "isInVoip=" + isInVoip() +
                ", audioStatus=" + getAudioStatus() +
                "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Roster target = (Roster) obj;
        // Two rosters with null participant ids compare equal, because StringUtils.equals treats
        // two nulls as equal.
        return org.apache.commons.lang3.StringUtils.equals(target.getParticipantId(), getParticipantId());
    }

    /**
     * Name priority:
     * 1.first_name + last_name
     * 2.name
     * 3.email
     */
    @Override
    public String getName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        String name = null;

        // The CJK check runs on the first character before nulls are replaced, so a null or
        // StringUtils.isEmpty-passing last name counts as non-CJK.
        boolean lastNameIsCjk = false;
        if (!org.apache.commons.lang3.StringUtils.isEmpty(lastName)) {
            lastNameIsCjk = NameFormatter.isCjkChar(lastName.charAt(0));
        }

        // Both parts are turned into empty strings here, so StringUtils.isNotEmpty and String.format never receive
        // null.
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        // When neither part passes StringUtils.isNotEmpty, the stored "name" field is used instead of the joined
        // parts.
        if (!org.apache.commons.lang3.StringUtils.isNotEmpty(firstName) && !org.apache.commons.lang3.StringUtils.isNotEmpty(lastName)) {
            name = getString("name");
        } else {
            if (lastNameIsCjk) {
                // A CJK last name goes first with no space, so last name L and first name F give
                // LF rather than F L.
                name = String.format("%s%s", lastName, firstName);
            } else {
                // A missing part leaves a stray space that the final trim removes, for example
                // first name Ann with no last name gives Ann.
                name = String.format("%s %s", firstName, lastName);
            }
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            // Reached only when both name parts are empty and the stored name is empty or null.
            return getEmail();
        }

        return name.trim();
    }

    public enum InviteResponse {
        WAIT_FOR_RESPONSE(0), NO_RESPONSE(1), JOINED(2), LEFT(3);

        int value;

        InviteResponse(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        public static InviteResponse fromValue(int value) {
            for (InviteResponse response : InviteResponse.values()) {
                if (response.getValue() == value) {
                    return response;
                }
            }
            // Any value matching no constant, for example 7, falls back to WAIT_FOR_RESPONSE, the
            // same result as 0.
            return WAIT_FOR_RESPONSE;
        }
    }

    public enum UpdateType {
        None,// 0
        Voip,// 1
        Telephony,// 2
        Video,// 3
        Tag// 4
    }

    public static String findParticipantId(SdkService client, String objectId, String entityId) {
        // Returns null if any argument is null; otherwise the result of client.buildQuery for the
        // id field.
        if (client != null && objectId != null && entityId != null) {
            return client.buildQuery(objectId, entityId, "id");
        }
        return null;
    }

    public InviteResponse getInviteResponse() {
        return getInviteState();
    }

    public boolean isOwner() {
        return getBoolean("is_owner");
    }

    public boolean isVoipJoined() {
        return isInVoip();
    }

    public boolean isTelephonyJoined() {
        return isInTelephony();
    }
}
