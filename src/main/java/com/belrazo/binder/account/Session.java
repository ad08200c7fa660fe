/*
 * Splits the session into getters that return their value directly and operations that answer
 * later. The getters hand back plain values such as aliases, URLs, flags, counts and the current
 * OrgUser. Operations that change or fetch something take a Callback typed with their result, or
 * Void when only success matters. The two download methods report through a
 * BaseEntity.PropertyListener instead. Listeners registered with addListener and dropped with
 * removeListener receive the events of the nested Listener, while upgrade progress can also be
 * read at any time through getUpgradeState.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user's session: profile, org, personal meet room, settings and the events about
 * them. core.account.AppSession is the one implementation.
 */
public interface Session {
    void readAppResource(String url, Callback<String> callback);
    void setOrgUserAlias(String orgUserAlias, Callback<Void> callback);
    /**
     * Reads back the alias that setOrgUserAlias writes.
     */
    String getOrgUserAlias();
    String getOrgAlias();
    String getPersonalUrl();
    String getMeetRoomUrl();
    OrgUser getCurrentUser();
    List<KeyValueEntity> getTags();
    boolean isAdmin();
    boolean isOrgOwner();
    int getUserType();
    /**
     * Returns a current value, while Listener's onUpgrading and onUpgradeCompleted report changes
     * as they happen.
     */
    UpgradeState getUpgradeState();
    String getUserEmail();
    String getOrgId();
    void subscribe();
    void release();
    void addListener(Listener listener);
    void removeListener(Listener listener);
    boolean isOrgUser();
    boolean hasSipAccount();
    boolean isSipEnabled();
    String getSipConfiguration();
    String getUserInitials();
    String getUserName();
    String getUserTitle();
    boolean isNotificationEmailEnabled();
    boolean isMeetNotificationEnabled();
    /**
     * The meet notification setting is written as an int level here but read as a boolean through
     * isMeetNotificationEnabled.
     */
    void setMeetNotificationLevel(int level, Callback<Void> callback);
    void setEmailNotificationEnabled(boolean enabled, Callback<Void> callback);
    void updateUserSignature(String filePath, Callback<Void> callback);
    void clearUserSignature(Callback<Void> callback);
    void downloadUserSignature(BaseEntity.PropertyListener listener);
    void declineOrgInvitation(String groupId, Callback<Void> callback);
    /**
     * Takes the updated meet room as a Board, the same argument that Listener.onMeetRoomUpdated
     * receives.
     */
    void onMeetRoomUpdated(Board meetRoom);
    boolean hasBoardOwnerDelegate();
    boolean hasSipVoicemail();
    /**
     * logout and logoutWithNotification both return an int directly and also report completion
     * through their callback.
     */
    int logout(Callback<Void> callback);
    int logoutWithNotification(Callback<Void> callback);
    void resendEmailConfirmation(Callback<Void> callback);
    void updateUserEmail(String email, Callback<Void> callback);
    void sendFeedback(String subject, String message, Callback<Void> callback);
    void acceptOrgInvitation(String groupId, Callback<Void> callback);
    void createOrg(String orgName, String planCode, Callback<Void> callback);
    void fetchPlanPackage(Callback<JSONObject> callback);
    /**
     * Unlike the other operations, the callback comes before the topic here, and it yields a
     * String.
     */
    void createPersonalRoom(Callback<String> callback, String topic);
    void updateUserInfo(String firstName, String lastName, String phoneNumber, Callback<Void> callback);
    void updateUserInitialsText(String text, Callback<Void> callback);
    void updateUserInitials(String s3Path, String text, Callback<Void> callback);
    void clearUserInitials(Callback<Void> callback);
    void updateUserProfilePicture(String thumbPath, String thumb2xPath, String thumb4xPath, Callback<Void> callback);
    void clearUserProfilePicture(Callback<Void> callback);
    /**
     * Looks a room up by org alias and org user alias; the MeetRoomInfo it yields holds just a
     * sessionKey.
     */
    void fetchPersonalRoom(String orgAlias, String orgUserAlias, Callback<MeetRoomInfo> callback);
    void setBinderNotificationLevel(int level, Callback<Void> callback);
    boolean isSpecialMemberType();
    /**
     * Yields the room as a Board; unsubscribeMeetRoom takes the same meetKey and reports nothing
     * back.
     */
    void subscribeMeetRoom(String meetKey, Callback<Board> callback);
    void unsubscribeMeetRoom(String meetKey);
    UserBoard getPersonalRoom();
    void inviteOrgMembers(InviteesVO inviteesVO, Callback<Void> callback);
    void changePassword(String oldPassword, String newPassword, Callback<Void> callback);
    void sendBusinessProInfo(Callback<Void> callback);
    /**
     * Yields OrderedItem entries, whereas fetchBots yields Bot entries.
     */
    void fetchAllBots(Callback<List<OrderedItem>> callback);
    void createUserTag(String tagName, String tagValue, Callback<Void> callback);
    void updateJobTitle(String jobTitle, Callback<Void> callback);
    /**
     * Takes an existing KeyValueEntity, whereas createUserTag takes a name and a value.
     */
    void updateUserTag(KeyValueEntity tag, String tagValue, Callback<Void> callback);
    void checkIsMeetRoom(String meetKey, Callback<Board> callback);
    void downloadUserInitials(BaseEntity.PropertyListener listener);
    boolean isExternalAllowed();
    boolean isOrgMember();
    boolean isOrgAdmin();
    String getOrgName();
    String getPlanCode();
    String getUserSignature();
    int getNewVoiceMailCount();
    boolean isValid();
    boolean canEditProfile();
    boolean canSearchUsers();
    boolean hasSipConfiguration();
    boolean isPBXConnected();
    boolean isVoiceMailEnabled();
    boolean isVoiceMailAvailable();
    boolean hasOrganization();
    void fetchBots(Callback<List<Bot>> callback);

    /**
     * Events of the session, told to each listener added with addListener.
     */
    interface Listener {
        void onEmailVerified();

        void onLocalUserUpdated();

        void onMeetRoomUpdated(Board meetRoom);

        void onOrgChanged();

        void onOrgUpToDate();

        void onTagUpdated(KeyValueEntity tag);

        void onUpgradeCompleted();

        void onUpgrading();
    }

    /**
     * These are the values getUpgradeState returns; Listener has events named after UPGRADING and
     * UPGRADE_COMPLETED, and none for NONE.
     */
    enum UpgradeState {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED
    }

    /**
     * A personal meet room found by its org and user alias.
     */
    class MeetRoomInfo {
        /**
         * Stays null until assigned, since the class declares no constructor that sets it.
         */
        public String sessionKey;
    }
}
