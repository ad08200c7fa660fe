/*
 * Reads the current user's organization profile from stored properties: notification levels, org
 * identity and roles, SIP state, signature, initials and pictures. Most getters go straight to the
 * base property lookup by key. hasAppPortal and hasAppSubscription instead read flags from the
 * organization object named by org_id, through the client. getTeams builds lightweight Team
 * objects from the teams id list. Picture downloads run asynchronously, one request per size at a
 * time, each guarded by its own request-id field that the reply callback clears once the response
 * is finished.
 */
package com.belrazo.binder.model.entity;

import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.PropertyCallback;
import com.belrazo.binder.support.NameFormatter;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class OrgUser extends UserInfo {
    /**
     * Request ids of the 4x and 2x picture downloads in flight; an empty or null id means that
     * size is free to start.
     */
    private String picture4xId;
    private String picture2xId;

    public OrgUser() {
    }

    public int getBoardNotificationLevel() {
        return this.getInt("board_notification_level");
    }

    public String getInitialsText() {
        return super.getString("initials_text");
    }

    public int getSessionNotificationLevel() {
        return this.getInt("session_notification_level");
    }

    public String getOrgType() {
        String v = super.getString("org_type");
        // An empty or missing org type falls back to "belrazo-business-single".
        return StringUtils.isNotEmpty(v) ? v : "belrazo-business-single";
    }

    public String getSipConfiguration() {
        return super.getString("sip_configuration");
    }

    public long getAppproxyServerTime() {
        return this.getLong("appproxy_server_time");
    }

    public String getSignature() {
        return super.getString("signature");
    }

    public List<Team> getTeams() {
        // Returns an empty list, not null, when teams is absent. Each id becomes a new Team, so
        // callers get fresh objects on every call.
        List teamList = new ArrayList();
        List teamIds = super.getStringList("teams");
        if (teamIds != null) {
            Iterator teamIdIterator = teamIds.iterator();

            while (teamIdIterator.hasNext()) {
                String teamId = (String) teamIdIterator.next();
                Team team = new Team();
                team.setId(teamId);
                // Each Team's object id comes from client.getSdkVersion(), not from this user's
                // object id.
                team.setObjectId(this.client.getSdkVersion());
                teamList.add(team);
            }
        }

        return teamList;
    }

    public int getSipUnreadVoiceMailCount() {
        // The stored long is narrowed to int, so a value outside the int range wraps.
        return (int) super.getLong("sip_unread_voice_mail_count");
    }

    public long getLatestMentionMeTime() {
        return super.getLong("latest_mentionme_time");
    }

    public String getCurrentUserToken() {
        return super.getString("current_user_token");
    }

    public boolean hasInitials() {
        return super.getBoolean("has_initials");
    }

    public boolean hasAppPortal() {
        String orgId = this.getOrgId();
        // Without an org id the answer is false and the client is not queried. Otherwise the flag
        // is read from the org object with an empty sub-id.
        return StringUtils.isEmpty(orgId) ? false : this.client.getPropertyBoolValue(orgId, "", "has_app_portal");
    }

    public boolean hasSignature() {
        return super.getBoolean("has_signature");
    }

    public boolean hasAppSubscription() {
        String orgId = this.getOrgId();
        return StringUtils.isEmpty(orgId) ? false : this.client.getPropertyBoolValue(orgId, "", "has_app_subscription");
    }

    public boolean hasSipUnreadVoiceMail() {
        return super.getBoolean("sip_has_unread_voice_mail");
    }

    public boolean isNotificationEmailEnabled() {
        return this.getBoolean("enable_notification_emails");
    }

    public boolean isEmailVerified() {
        return super.getBoolean("is_email_verified");
    }

    public boolean isSpecialMemberType() {
        return this.getMemberType() == 3;
    }

    public boolean isOrgOwner() {
        return super.getBoolean("is_org_owner");
    }

    public boolean isAdmin() {
        return super.getBoolean("is_org_admin");
    }

    public boolean isOrgUser() {
        // Membership depends only on org_id being present, so any non-empty id counts.
        return !StringUtils.isEmpty(getOrgId());
    }

    public boolean isMeetNotificationEnabled() {
        // Only session level 0 counts as enabled; every other level reads as disabled.
        return getSessionNotificationLevel() == 0;
    }

    public boolean isSipRegistered() {
        return super.getBoolean("is_sip_registered");
    }

    @Override
    public void downloadPicture4x(BaseEntity.PropertyListener listener) {
        // Starts a new request only when none is pending for this size. Until a finished reply
        // clears picture4xId, further calls return without registering their listener.
        if (StringUtils.isEmpty(this.picture4xId)) {
            this.picture4xId = UUID.randomUUID().toString();
            this.retrieveProperty("picture4x", this.picture4xId,
                new PropertyCallback("picture4x", listener) {
                    @Override
                    public void onReply(Response response, String requestId) {
                        super.onReply(response, requestId);
                        if (response.isFinished()) {
                            OrgUser.this.picture4xId = null;
                        }

                    }
                });
        }
    }

    @Override
    public String getDepartment() {
        return super.getString("department");
    }

    @Override
    public String getName() {
        // NameFormatter composes the display name from the first name, last name, email and the
        // stored name property.
        return NameFormatter.formatName(this.getFirstName(), this.getLastName(), this.getEmail(), super.getString("name"));
    }

    @Override
    public String getOrgId() {
        return super.getString("org_id");
    }

    @Override
    public String getUniqueId() {
        return super.getString("unique_id");
    }

    @Override
    public String getDivision() {
        return super.getString("division");
    }

    @Override
    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    @Override
    public String getRoleName() {
        return super.getRoleName();
    }

    @Override
    public String getTitle() {
        return super.getString("title");
    }

    @Override
    public String getOrgName() {
        return super.getString("org_name");
    }

    @Override
    public String getPicture2x() {
        return super.getString("picture2x");
    }

    @Override
    public String getPicture4x() {
        return super.getString("picture4x");
    }

    @Override
    public int getMemberType() {
        return super.getInt("member_type");
    }

    @Override
    public String getUserId() {
        return super.getString("user_id");
    }

    @Override
    public boolean isDisabled() {
        return super.getBoolean("is_disabled");
    }

    @Override
    public void downloadPicture2x(BaseEntity.PropertyListener listener) {
        // Uses the same one-request-at-a-time guard as downloadPicture4x, tracked separately so
        // both sizes can load at once.
        if (StringUtils.isEmpty(this.picture2xId)) {
            this.picture2xId = UUID.randomUUID().toString();
            this.retrieveProperty("picture2x", this.picture2xId,
                new PropertyCallback("picture2x", listener) {
                    @Override
                    public void onReply(Response response, String requestId) {
                        super.onReply(response, requestId);
                        if (response.isFinished()) {
                            OrgUser.this.picture2xId = null;
                        }

                    }
                });
        }
    }

    /**
     * These three getters are aliases for the session level, the board level and the email flag
     * read above.
     */
    public int getMeetNotificationLevel() {
        return getSessionNotificationLevel();
    }

    public int getNotificationLevel() {
        return getBoardNotificationLevel();
    }

    public boolean isEmailNotificationEnabled() {
        return isNotificationEmailEnabled();
    }
}
