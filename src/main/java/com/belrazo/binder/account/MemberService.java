package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Binder, conversation and org public binder operations. Even the lookups report through a callback
 * rather than returning a value. The two-argument startConversation is deprecated.
 */
public interface MemberService {
    /**
     * Each call carries only the binders affected by the timeline change.
     */
    public interface MemberListener {
        public void onBindersAdded(List<UserBoard> members);
        public void onBindersRemoved(List<UserBoard> members);
        public void onBindersUpdated(List<UserBoard> members);
    }

    /**
     * Receives the whole current set of org public binders after each change.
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
     * Sets the listener for org public binder changes.
     * @param listener The org public binder listener.
     */
    public void setOrgPublicBinderListener(LabelListener listener);

    /**
     * Sets the listener for binder timeline changes.
     * @param listener The binder timeline listener.
     */
    public void setBinderListener(MemberListener listener);

    /**
     * Ends the binder timeline subscription and clears the cached binders.
     */
    public void unsubscribeBinders();

    /**
     * Queries the binder of a meet by its meet key.
     * @param name The meet key
     * @param callback The async callback
     */
    public void queryMeet(String name, Callback<UserBoard> callback);

    /**
     * Ends the org public binder subscription and clears its cache
     */
    public void unsubscribeOrgPublicBinders();

    /**
     * Retrieves the binders similar to one with these invitees.
     * @param invitees The invitees
     * @param callback The async callback
     */
    public void retrieveSimilarBinders(InviteesVO invitees, Callback<List<UserBoard>> callback);

    /**
     * Subscribes to the binder timeline; the first full list goes to the callback.
     * @param filtered true to leave meets out
     * @param asAdmin true to include org public binders
     * @param callback The async callback
     */
    public void subscribeBinders(boolean filtered, boolean asAdmin, Callback<Collection<UserBoard>> callback);

    /**
     * Subscribes to the binder timeline, without org public binders.
     * @param all true to leave meets out
     * @param callback The async callback
     */
    public void subscribeBinders(boolean all, Callback<Collection<UserBoard>> callback);

    /**
     * Retrieves the binder timeline once, without subscribing.
     * @param includes true to leave meets out
     * @param callback The async callback
     */
    public void retrieveBinders(boolean includes, Callback<Collection<UserBoard>> callback);

    /**
     * Queries the user binder of a board by the board id.
     * @param id The board id
     * @param callback The async callback
     */
    public void queryBinder(String id, Callback<UserBoard> callback);

    /**
     * Creates a binder with the given name.
     * @param id The binder name
     * @param callback The async callback
     */
    public void createBinder(String id, Callback<UserBoard> callback);

    /**
     * Fetches the binder with the given id (GET_BOARD).
     * @param id The binder id
     * @param callback The async callback
     */
    public void fetchUserBinder(String id, Callback<UserBoard> callback);

    /**
     * Creates a binder with the given name.
     * @param key The binder name.
     * @param includingLocal true to make it a restricted binder, as for a started conversation.
     * @param callback The async callback
     */
    public void createBinder(String key, boolean includingLocal, Callback<UserBoard> callback);

    /**
     * Starts a conversation with the invitees.
     * @param invitees The invitees
     * @param callback The async callback
     */
    @Deprecated
    public void startConversation(InviteesVO invitees, Callback<UserBoard> callback);

    /**
     * Checks whether a conversation with the invitees would be restricted.
     * @param invitees The invitees
     * @param callback The {@link InviteCallback}
     */
    public void checkIfExistExternalMembers(InviteesVO invitees, InviteCallback callback);

    /**
     * Starts a conversation with the invitees.
     * @param invitees The invitees
     * @param email true to invite them directly
     * @param callback The async callback
     */
    public void startConversation(InviteesVO invitees, boolean email, Callback<UserBoard> callback);

    /**
     * Retrieves the existing conversations with the invitees.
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
     * Sets the binder's push notification level.
     * @param member The binder
     * @param role The notification level
     * @param callback The async callback
     */
    public void setNotificationLevel(UserBoard member, int role, Callback<Void> callback);

    /**
     * Marks the binder as a favorite, or not.
     * @param member The binder
     * @param active true to mark it as a favorite
     * @param callback The async callback
     */
    public void markBinderAsFavorite(UserBoard member, boolean active, Callback<Void> callback);

    /**
     * Mutes or un-mutes the binder through its notification level.
     * @param member The binder
     * @param flagged true to mute it
     * @param callback The async callback
     */
    public void muteBinder(UserBoard member, boolean flagged, Callback<Void> callback);

    /**
     * Declines the invitation to the binder.
     * @param id The binder.
     * @param callback The async callback
     */
    public void declineBinder(UserBoard id, Callback<Void> callback);

    /**
     * Accepts the invitation to the binder.
     * @param id The binder.
     * @param callback The async callback
     */
    public void acceptBinder(UserBoard id, Callback<Void> callback);

    /**
     * Clears the binder's unread badge, or records the visit to an org public binder.
     * @param id The binder.
     * @param callback The async callback
     */
    public void markBinderAsRead(UserBoard id, Callback<Void> callback);

    /**
     * Deletes the binder.
     * @param id The binder.
     * @param callback The async callback
     */
    public void deleteBinder(UserBoard id, Callback<Void> callback);

    /**
     * Subscribes to the org's public binders; the first full list goes to the callback.
     * @param key The org id.
     * @param callback The async callback
     */
    public void subscribeOrgPublicBinders(String key, Callback<Collection<PublicBoard>> callback);

    /**
     * Unfollows the org public binder.
     * @param label The public board.
     * @param callback The async callback
     */
    public void unfollowOrgPublicBinder(PublicBoard label, Callback<Void> callback);

    /**
     * Follows the org public binder.
     * @param id The org id
     * @param label The public board.
     * @param callback The async callback
     */
    public void followOrgPublicBinder(String id, PublicBoard label, Callback<Void> callback);

    /**
     * Cleans up all resources used by member service.
     */
    public void cleanup();
}
