package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Member and label operations for a binder. Even the cache lookups report through a callback
 * rather than returning a value. The two-argument startConversation is deprecated.
 */
public interface MemberService {
    /**
     * Each call carries only the members affected by the change.
     */
    public interface MemberListener {
        public void onBindersAdded(List<UserBoard> members);
        public void onBindersRemoved(List<UserBoard> members);
        public void onBindersUpdated(List<UserBoard> members);
    }

    /**
     * Receives the labels once they are loaded.
     */
    public interface LabelListener {
        public void onOrgPublicBindersUpdated(Collection<PublicBoard> labels);
    }

    /**
     * Used by checkIfExistExternalMembers. It reports a boolean outcome together with the invitees
     * object, instead of the error code and message that Callback gives.
     */
    public interface InviteCallback {
        public void onInviteResult(boolean result, InviteesVO vo);
    }

    /**
     * Sets the label listener.
     * @param listener The label listener.
     */
    public void setOrgPublicBinderListener(LabelListener listener);

    /**
     * Sets the member listener.
     * @param listener The member listener.
     */
    public void setBinderListener(MemberListener listener);

    /**
     * Reloads all members.
     */
    public void unsubscribeBinders();

    /**
     * Searches users by name.
     * @param name The name
     * @param callback The async callback
     */
    public void queryMeet(String name, Callback<UserBoard> callback);

    /**
     * Resets all caches
     */
    public void unsubscribeOrgPublicBinders();

    /**
     * Search users from address book.
     * @param invitees The search invitees vo
     * @param callback The async callback
     */
    public void retrieveSimilarBinders(InviteesVO invitees, Callback<List<UserBoard>> callback);

    /**
     * Refresh the members of the binder.
     * @param filtered Filtered members by expired
     * @param asAdmin Refresh as admin
     * @param callback The async callback
     */
    public void subscribeBinders(boolean filtered, boolean asAdmin, Callback<Collection<UserBoard>> callback);

    /**
     * Loads members from cache.
     * @param all Load all or filtered members
     * @param callback The async callback
     */
    public void subscribeBinders(boolean all, Callback<Collection<UserBoard>> callback);

    /**
     * Loads active members from cache.
     * @param includes Include the pending members if true
     * @param callback The async callback
     */
    public void retrieveBinders(boolean includes, Callback<Collection<UserBoard>> callback);

    /**
     * Finds local user by membership key.
     * @param id The user key
     * @param callback The async callback
     */
    public void queryBinder(String id, Callback<UserBoard> callback);

    /**
     * Finds local user by user id.
     * @param id The user id
     * @param callback The async callback
     */
    public void createBinder(String id, Callback<UserBoard> callback);

    /**
     * Finds local user by user email.
     * @param id The user email
     * @param callback The async callback
     */
    public void fetchUserBinder(String id, Callback<UserBoard> callback);

    /**
     * Finds member by key.
     * @param key The member key.
     * @param includingLocal whether to search for local users.
     * @param callback The async callback
     */
    public void createBinder(String key, boolean includingLocal, Callback<UserBoard> callback);

    /**
     * Invites new users to the binder.
     * @param invitees The invitees
     * @param callback The async callback
     */
    @Deprecated
    public void startConversation(InviteesVO invitees, Callback<UserBoard> callback);

    /**
     * Invites new users to the binder.
     * @param invitees The invitees
     * @param callback The {@link InviteCallback}
     */
    public void checkIfExistExternalMembers(InviteesVO invitees, InviteCallback callback);

    /**
     * Invites new users to the binder.
     * @param invitees The invitees
     * @param email true to invite via email
     * @param callback The async callback
     */
    public void startConversation(InviteesVO invitees, boolean email, Callback<UserBoard> callback);

    /**
     * Preview the invitees.
     * @param invitees The invitees
     * @param callback The async callback
     */
    public void retrieveConversations(InviteesVO invitees, Callback<List<UserBoard>> callback);

    /**
     * Updates member detail.
     * @param member The user
     * @param params The parameter proxy
     * @param fieldMask The field mask
     * @param email The email
     * @param enabled The status
     * @param active The invite status
     * @param callback The async callback
     */
    public void inviteMembers(UserBoard member, InviteesVO params, int fieldMask, String email, boolean enabled, boolean active, Callback<Void> callback);

    /**
     * Sets role to the user.
     * @param member The user
     * @param role The new role
     * @param callback The async callback
     */
    public void setNotificationLevel(UserBoard member, int role, Callback<Void> callback);

    /**
     * Sets status to the user.
     * @param member The user
     * @param active true if to activate the member
     * @param callback The async callback
     */
    public void markBinderAsFavorite(UserBoard member, boolean active, Callback<Void> callback);

    /**
     * Sets flag to the user.
     * @param member The user
     * @param flagged true if to flag the member
     * @param callback The async callback
     */
    public void muteBinder(UserBoard member, boolean flagged, Callback<Void> callback);

    /**
     * Removes a member from the binder.
     * @param id The user information.
     * @param callback The async callback
     */
    public void declineBinder(UserBoard id, Callback<Void> callback);

    /**
     * Deletes a member from the binder.
     * @param id The user information.
     * @param callback The async callback
     */
    public void acceptBinder(UserBoard id, Callback<Void> callback);

    /**
     * Accepts member from the binder.
     * @param id The user information.
     * @param callback The async callback
     */
    public void markBinderAsRead(UserBoard id, Callback<Void> callback);

    /**
     * Blocks member from the binder.
     * @param id The user information.
     * @param callback The async callback
     */
    public void deleteBinder(UserBoard id, Callback<Void> callback);

    /**
     * Loads all labels from the binder.
     * @param key The label.
     * @param callback The async callback
     */
    public void subscribeOrgPublicBinders(String key, Callback<Collection<PublicBoard>> callback);

    /**
     * Adds a new label.
     * @param label The public board.
     * @param callback The async callback
     */
    public void unfollowOrgPublicBinder(PublicBoard label, Callback<Void> callback);

    /**
     * Adds a label to the member.
     * @param id The user id
     * @param label The public board.
     * @param callback The async callback
     */
    public void followOrgPublicBinder(String id, PublicBoard label, Callback<Void> callback);

    /**
     * Cleans up all resources used by member service.
     */
    public void cleanup();
}
