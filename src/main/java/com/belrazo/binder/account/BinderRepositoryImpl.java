/*
 * Backs MemberService with SdkService: each call builds a Request, sends it, and turns the
 * Response into UserBoard or PublicBoard objects handed to a Callback. Two long-lived
 * subscriptions keep state. The timeline one fills binders from its first reply and applies ADD,
 * UPDATE and DELETE pushes, reporting them to the MemberListener. The org public one does the same
 * for orgPublicBinders and the LabelListener. A subscribe call sends only while its subscription
 * id is empty, so unsubscribing or cleanup() must come first to resubscribe. Other calls use
 * requestAsync with a fresh UUID request id, and of these only retrieveBinders writes a cache.
 */
package com.belrazo.binder.account;

import android.os.Build;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps two in-memory caches and two subscription slots as plain fields, and the SdkService
 * callbacks read and write those fields directly. Results reach callers only through the Callback
 * they pass. Several methods (retrieveConversations, queryBinder, queryMeet, fetchUserBinder,
 * inviteMembers, checkIfExistExternalMembers) return early on bad input without calling it at all,
 * so a callback that never fires can mean the request was never sent.
 */
public class BinderRepositoryImpl implements MemberService {
    /**
     * Single tag shared by every Log call in this class.
     */
    private static final String TAG = "BinderRepositoryImpl";
    //binders by id.
    private Map<String, UserBoard> binders = new HashMap<>();
    /**
     * Org public boards keyed by the id of each reply entry.
     * handleRetrieveOrgPublicBinderListResponse replaces the contents on every initial list reply,
     * and handleOrgPublicBindersUpdate patches it per push. Callers receive the HashMap's values()
     * view, which is live, so the collection they hold changes with later replies and empties on
     * unsubscribe.
     */
    private Map<String, PublicBoard> orgPublicBinders = new HashMap<>();

    //binder sdk.
    private SdkService binderSdk;
    /**
     * Non-empty exactly while a timeline subscription is open. It serves as the key for
     * registerSubscribeListener, as the long request's id and as the argument to
     * unregisterLongRequest, and subscribeBinders checks it to decide whether to send anything.
     */
    private String timelineSubscriptionId;
    /**
     * Receives the added, updated and removed batches from handleTimelineResponse. While null,
     * pushes still change the binders map, but nobody is told.
     */
    private MemberListener listener;
    /**
     * Org public counterpart of timelineSubscriptionId. It is non-empty while subscribed, doubles
     * as the RETRIEVE_LIST request id, and gates subscribeOrgPublicBinders.
     */
    private String orgPublicSubscriptionId;
    /**
     * Gets the full orgPublicBinders values after each successful update push. While null, the map
     * is still patched.
     */
    private LabelListener orgPublicListener;

    /**
     * The SDK is taken once from SdkProvider.getInstance(). Only subscribeBinders, retrieveBinders
     * and subscribeOrgPublicBinders test it for null, throwing IllegalStateException.
     */
    public BinderRepositoryImpl() {
        binderSdk = SdkProvider.getInstance();
    }

    /**
     * Runs on a list reply, from either the subscription's onRequest or retrieveBinders. On
     * SUCCESS it merges rather than replaces: each entry gets a new UserBoard stored under its id,
     * which overwrites an older instance with that id, and ids absent from the reply stay. The
     * callback receives every cached binder, not just this reply's. Example: the cache holds A and
     * B and the reply lists B and C, so the cache ends as A, a new B and C, and onCompleted gets
     * those three. On failure the map is untouched.
     */
    private void handleRetrieveListResponse(Response response, Callback<Collection<UserBoard>> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            // A null list skips the loop, but a successful reply still completes with whatever is
            // cached.
            List<ResponseData> list = response.getData().getList("boards");
            if (null != list) {
                for (ResponseData rd : list) {
                    String id = rd.getString("id");
                    // The reply's board_id ends up as innerBoardId and real_board_id as boardId.
                    // getBoardId() is what inviteMembers, sendRequest and deleteBinder send, so
                    // those calls use the real_board_id value.
                    String boardId = rd.getString("board_id");
                    String realBoardId = rd.getString("real_board_id");

                    UserBoard userBoard = new UserBoard();
                    userBoard.setId(id);
                    // Whatever getSdkVersion() returns becomes the objectId. markBinderAsRead,
                    // markBinderAsFavorite and sendRequest later use getObjectId() as the request
                    // target.
                    userBoard.setObjectId(binderSdk.getSdkVersion());
                    userBoard.setBoardId(realBoardId);
                    userBoard.setInnerBoardId(boardId);

                    // Both optional keys are read only when present, and match the properties
                    // subscribeBinders asks for. When a key is missing the field is left as the
                    // UserBoard default.
                    if (rd.hasKey("is_meet")) {
                        boolean isMeet = rd.getBoolean("is_meet");
                        userBoard.setMeet(isMeet);
                    }

                    if (rd.hasKey("last_feed_timestamp")) {
                        long ts = rd.getLong("last_feed_timestamp");
                        userBoard.setLastFeedTimestamp(ts);
                    }

                    binders.put(id, userBoard);
                }
            }
            // Logs the whole cache after each successful reply, including entries from earlier
            // replies.
            for (UserBoard userBinder : binders.values()) {
                Log.d(TAG, "handleRetrieveListResponse, binder={}, name={}", userBinder.toString(), userBinder.getName());
            }

            if (null != callback) {
                callback.onCompleted(binders.values());
            }
        } else {
            if (null != callback) {
                // The error code is always 0 here, and the message is the whole response text.
                // Most other handlers in the class pass getErrorCode() and getErrorMessage()
                // instead.
                callback.onError(0, response.toString());
            }
        }
    }

    /**
     * Handles pushes after the subscription's first reply, applying each entry's operation to
     * binders while collecting three batches. Each batch list is created only when its first entry
     * appears. After the loop the listener is told in a fixed order: added, then updated, then
     * removed, and each only if non-empty. Non-SUCCESS responses, a null list and unknown
     * operations change nothing and report nothing. Example: the push [ADD x, UPDATE y (cached),
     * DELETE z] gives onBindersAdded([x]), onBindersUpdated([y]) and onBindersRemoved([z]).
     */
    private void handleTimelineResponse(Response response) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            List<ResponseData> list = data.getList("boards");
            if (null != list) {
                List<UserBoard> added = null;
                List<UserBoard> updated = null;
                List<UserBoard> removed = null;
                for (ResponseData rd : list) {
                    String id = rd.getString("id");
                    String operation = rd.getString("operation");

                    // ADD keeps an existing cached instance, so a repeated ADD reports that same
                    // object again. A new instance carries only the id and objectId, without
                    // boardId, innerBoardId, meet flag or timestamp.
                    if ("ADD".equals(operation)) {
                        UserBoard binder = binders.get(id);
                        if (binder == null) {
                            binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getSdkVersion());
                            binders.put(id, binder);
                        }

                        if (added == null) {
                            added = new ArrayList<UserBoard>();
                        }

                        added.add(binder);
                    } else if ("UPDATE".equals(operation)) {
                        UserBoard binder = binders.get(id);
                        if (null != binder) {
                            if (updated == null) {
                                updated = new ArrayList<UserBoard>();
                            }

                            updated.add(binder);
                            binder.clearCache();
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (removed == null) {
                            removed = new ArrayList<UserBoard>();
                        }

                        UserBoard binder = binders.remove(id);
                        if (binder == null) {
                            binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getSdkVersion());
                        }

                        removed.add(binder);
                    }
                }

                // The cache changes above happen regardless. Only the notification depends on a
                // listener being set when the push arrives.
                if (null != listener) {
                    if (null != added && !added.isEmpty()) {
                        listener.onBindersAdded(added);
                    }

                    if (null != updated && !updated.isEmpty()) {
                        listener.onBindersUpdated(updated);
                    }

                    if (null != removed && !removed.isEmpty()) {
                        listener.onBindersRemoved(removed);
                    }
                }
            }
        }
    }

    @Override
    public void subscribeBinders(boolean activeOnly, Callback<Collection<UserBoard>> callback) {
        // Same as the three-argument form with org public boards left out of the request.
        subscribeBinders(activeOnly, false, callback);
    }

    @Override
    public void subscribeBinders(boolean activeOnly, boolean showOrgPublicBinder, Callback<Collection<UserBoard>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // A subscription is opened only once. Until unsubscribeBinders() or cleanup() clears the id, later
        // calls skip the request, ignore their activeOnly and showOrgPublicBinder flags, and get
        // the current cached binders at once.
        if (StringUtils.isEmpty(timelineSubscriptionId)) {
            // A random UUID, so each new subscription gets a distinct key.
            timelineSubscriptionId = UUID.randomUUID().toString();

            binderSdk.registerSubscribeListener(timelineSubscriptionId, new SdkService.RequestCallback() {
                @Override
                public void onRequest(Response reply, String userId) {
                    handleRetrieveListResponse(reply, callback);
                }

                @Override
                public void onResponse(Response reply, String userId) {
                    handleTimelineResponse(reply);
                }
            });

            Request request = new Request("RETRIEVE_TIMELINE_V1");
            // The subscription id is also the request id, so unregisterLongRequest(timelineSubscriptionId) in
            // unsubscribeBinders() refers to this same request.
            request.setRequestId(timelineSubscriptionId);
            request.setTargetId(binderSdk.getSdkVersion());
            // Both long-lived requests set this flag; the one-shot requests built elsewhere in
            // this class do not.
            request.setFlag(true);

            // Added through addParam as a bare name with no value, unlike the putParam calls.
            if (activeOnly) {
                request.addParam("except_meet");
            }

            if (showOrgPublicBinder) {
                request.putOption("show_org_public_board", true);
            }

            // is_meet and last_feed_timestamp are always requested, and handleRetrieveListResponse
            // reads exactly these two optional keys. is_org_public_board is asked for only with
            // showOrgPublicBinder.
            ArrayList<String> properties = new ArrayList<>();
            properties.add("is_meet");
            properties.add("last_feed_timestamp");
            if (showOrgPublicBinder) {
                properties.add("is_org_public_board");
            }
            request.putParam("properties", properties);

            Log.d(TAG, "subscribe(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            // The already-subscribed path sends nothing and completes at once with the cache as it
            // stands, which may still be empty if the first reply has not arrived.
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if (null != callback) {
                callback.onCompleted(binders.values());
            }
        }
    }

    @Override
    public void retrieveBinders(boolean activeOnly, final Callback<Collection<UserBoard>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        Request request = new Request("RETRIEVE_TIMELINE_V1");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());

        if (activeOnly) {
            request.addParam("except_meet");
        }

        Log.d(TAG, "retrieveBinders(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                handleRetrieveListResponse(response, callback);
            }
        });
    }

    @Override
    public void retrieveSimilarBinders(InviteesVO invitees, final Callback<List<UserBoard>> callback) {
        // Unlike retrieveConversations, a null invitees throws here. Empty or null id lists are left out
        // of the request.
        if (invitees == null) {
            throw new IllegalArgumentException("<invitees> must not be null");
        }

        Request request = new Request("GET_SIMILAR_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());

        List<String> emails = invitees.getEmails();
        if (null != emails && !emails.isEmpty()) {
            request.putParam("email", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (null != userIds && !userIds.isEmpty()) {
            request.putParam("user_ids", userIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (null != teamIds && !teamIds.isEmpty()) {
            request.putParam("team_ids", teamIds);
        }

        Log.d(TAG, "retrieveSimilarBinders(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                // A successful reply with no boards list completes with an empty list, not null.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<UserBoard> userBinders = new ArrayList<UserBoard>();
                    List<ResponseData> list = response.getData().getList("boards");
                    if (null != list) {
                        for (ResponseData rd : list) {
                            String id = rd.getString("id");

                            UserBoard userBinder = new UserBoard();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getSdkVersion());
                            userBinders.add(userBinder);
                        }
                    }

                    if (null != callback) {
                        callback.onCompleted(userBinders);
                    }
                } else {
                    if (null != callback) {
                        // Failures pass the response's own error code and message through
                        // unchanged.
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveConversations(InviteesVO invitees, final Callback<List<UserBoard>> callback) {
        if (invitees == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }

        Request request = new Request("GET_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.putParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.putParam("user_ids", userIds);
        }


        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.putParam("unique_ids", uniqueIds);
        }

        // Each group key becomes one entry of cross_org_unique_ids. Example: {"o1": [u1, u2]}
        // becomes [{"org_id": "o1", "unique_ids": [u1, u2]}]. The entry order follows the keySet
        // order of whatever Map getGroups() returns.
        Map<String, ?> groups = invitees.getGroups();
        if (groups != null && !groups.isEmpty()) {
            List<Object> ret = new ArrayList<>();
            for (String orgId : groups.keySet()) {
                Map<String, Object> group = new HashMap<>();
                group.put("org_id", orgId);
                group.put("unique_ids", groups.get(orgId));
                ret.add(group);
            }

            // Below KitKat the list is sent as one JSON string from JsonHelper.stringify; from
            // KitKat on, the list itself is passed to putParam. Both branches use the same key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.putParam("cross_org_unique_ids", JsonHelper.stringify(ret));
            } else {
                request.putParam("cross_org_unique_ids", ret);
            }
        }

        Log.d(TAG, "retrieveConversations(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<UserBoard> ret = new ArrayList<>();
                    ResponseData data = response.getData();
                    // Null data or a null boards list both end in onCompleted with an empty list.
                    if (data != null) {
                        List<ResponseData> list = data.getList("boards");
                        if (list != null) {
                            for (ResponseData rd : list) {
                                String id = rd.getString("id");
                                UserBoard userBinder = new UserBoard();
                                userBinder.setId(id);
                                userBinder.setObjectId(binderSdk.getSdkVersion());
                                ret.add(userBinder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(ret);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void queryBinder(final String binderId, final Callback<UserBoard> callback) {
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "queryBinder(), <binderId> cannot be empty!");
            return;
        }

        Request request = new Request("USER_QUERY_USERBOARD_BY_BOARD_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.putParam("id", binderId);

        Log.d(TAG, "queryBinder(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    UserBoard userBinder = null;

                    ResponseData data = response.getData();
                    if (data != null) {
                        String id = data.getString("id");

                        if (!StringUtils.isEmpty(id)) {
                            userBinder = new UserBoard();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getSdkVersion());
                        }
                    }

                    if (null != callback) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void createBinder(String userId, Callback<UserBoard> callback) {
        // This delegates to createBinder as a non-restricted request. That sends CREATE_BOARD with
        // userId as the board name.
        createBinder(userId, false, callback);
    }

    @Override
    public void queryMeet(final String meetId, final Callback<UserBoard> callback) {
        if (StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        Request request = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.putParam("meet_key", meetId);

        Log.d(TAG, "queryMeet(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    UserBoard userBinder = null;

                    ResponseData data = response.getData();
                    if (data != null) {
                        String id = data.getString("id");
                        userBinder = new UserBoard();
                        userBinder.setId(id);
                        userBinder.setObjectId(binderSdk.getSdkVersion());
                    }

                    if (null != callback) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void createBinder(String name, boolean isStartConversation, final Callback<UserBoard> callback) {
        Request request = new Request("CREATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.putParam("name", null != name ? name : "");
        if (isStartConversation) {
            request.putParam("is_restricted", true);
        }

        Log.d(TAG, "createBinder(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Override
    public void fetchUserBinder(final String email, final Callback<UserBoard> callback) {
        if (StringUtils.isEmpty(email)) {
            return;
        }

        Request request = new Request("GET_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.putParam("id", email);

        Log.d(TAG, "fetchUserBinder: req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    UserBoard userBinder = null;
                    ResponseData data = response.getData();
                    List<ResponseData> list = data.getList("boards");
                    if (null != list && !list.isEmpty()) {
                        ResponseData rd = list.get(0);
                        String id = rd.getString("id");
                        userBinder = new UserBoard();
                        userBinder.setId(id);
                        userBinder.setObjectId(binderSdk.getSdkVersion());
                    }

                    if (null != callback) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    @Deprecated
    public void startConversation(InviteesVO invitees, Callback<UserBoard> callback) {
        startConversation(invitees, false, callback);
    }

    @Override
    public void startConversation(InviteesVO invitees, boolean isStayAnonymous, Callback<UserBoard> callback) {
        if (invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }

        Request request = new Request("CREATE_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());

        List<String> emails = invitees.getEmails();
        if (null != emails && !emails.isEmpty()) {
            request.putParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (null != userIds && !userIds.isEmpty()) {
            request.putParam("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (null != uniqueIds && !uniqueIds.isEmpty()) {
            request.putParam("unique_ids", uniqueIds);
        }

        Map<String, ?> groups = invitees.getGroups();
        if (groups != null && !groups.isEmpty()) {
            List<Object> ret = new ArrayList<>();
            for (String orgId : groups.keySet()) {
                Map<String, Object> group = new HashMap<>();
                group.put("org_id", orgId);
                group.put("unique_ids", groups.get(orgId));
                ret.add(group);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.putParam("cross_org_unique_ids", JsonHelper.stringify(ret));
            } else {
                request.putParam("cross_org_unique_ids", ret);
            }
        }

        request.putOption("invite_directly", isStayAnonymous);

        Log.d(TAG, "startConversation(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Override
    public void inviteMembers(UserBoard binder, InviteesVO invitees, int accessType, String text, boolean muteAll, boolean isAutoApprove, Callback<Void> callback) {
        if (null == binder || null == invitees) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }

        Request request = new Request("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());

        request.setTargetId(binder.getBoardId());
        if (binderSdk.hasFeature(binder.getBoardId())) {
            request.setTargetFlag(true);
        }

        request.putParam("access_type", accessType);

        List<String> emails = invitees.getEmails();
        if (null != emails && !emails.isEmpty()) {
            request.putParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (null != userIds && !userIds.isEmpty()) {
            request.putParam("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (null != uniqueIds && !uniqueIds.isEmpty()) {
            request.putParam("unique_ids", uniqueIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (null != teamIds && !teamIds.isEmpty()) {
            request.putParam("team_ids", teamIds);
        }

        Map<String, ?> groups = invitees.getGroups();
        if (groups != null && !groups.isEmpty()) {
            List<Object> ret = new ArrayList<>();
            for (String orgId : groups.keySet()) {
                Map<String, Object> group = new HashMap<>();
                group.put("org_id", orgId);
                group.put("unique_ids", groups.get(orgId));
                ret.add(group);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.putParam("cross_org_unique_ids", JsonHelper.stringify(ret));
            } else {
                request.putParam("cross_org_unique_ids", ret);
            }
        }

        if (!StringUtils.isEmpty(text)) {
            request.putParam("message", text);
        }

        request.putOption("email_off", muteAll);
        request.putOption("invite_directly", isAutoApprove);

        Log.d(TAG, "inviteMembers(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String s) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void checkIfExistExternalMembers(InviteesVO invitees, final InviteCallback callback) {
        if (invitees == null) {
            Log.w(TAG, "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> uniqueIds = invitees.getUniqueIds();

        Request request = new Request("CONVERSATION_CHECK_USER_ISRESTRICT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());

        boolean hasEmails = false;
        if (null != emails && emails.size() > 0) {
            hasEmails = true;
        }

        if (hasEmails) {
            request.putParam("emails", emails);
        }

        boolean hasUserIds = false;
        if (null != userIds && userIds.size() > 0) {
            hasUserIds = true;
        }
        if (hasUserIds) {
            request.putParam("user_ids", userIds);
        }

        boolean hasUniqueIds = false;
        if (null != uniqueIds && uniqueIds.size() > 0) {
            hasUniqueIds = true;
        }
        if (hasUniqueIds) {
            request.putParam("unique_ids", uniqueIds);
        }

        Log.d(TAG, "checkIfExistExternalMembers(), request={}", request);

        // When all three lists are empty, the callback is answered here and no request is sent.
        if (!hasEmails && !hasUserIds && !hasUniqueIds) {
            if (null != callback) {
                callback.onInviteResult(false, null);
            }
            return;
        }

        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                // getStatus() is not checked here; only isRestricted() splits the outcomes.
                // Restricted gives (true, null). Otherwise the result is (false, result), whose
                // lists are set only where the reply holds non-empty ones, so a reply without data
                // gives an empty InviteesVO.
                if (response.isRestricted()) {
                    if (null != callback) {
                        callback.onInviteResult(true, null);
                    }
                } else {
                    InviteesVO result = new InviteesVO();

                    ResponseData data = response.getData();
                    if (data != null) {
                        List<String> emails = data.getStringList("emails");
                        List<String> userIds = data.getStringList("user_ids");
                        List<String> uniqueIds = data.getStringList("unique_ids");

                        if (null != emails && emails.size() > 0) {
                            result.setEmails(emails);
                        }

                        if (null != userIds && userIds.size() > 0) {
                            result.setUserIds(userIds);
                        }

                        if (null != uniqueIds && uniqueIds.size() > 0) {
                            result.setUniqueIds(uniqueIds);
                        }
                    }

                    if (null != callback) {
                        callback.onInviteResult(false, result);
                    }
                }
            }
        });
    }

    @Override
    public void markBinderAsRead(UserBoard userBinder, final Callback<Void> callback) {
        Request request;
        if (userBinder.isOrgPublicBoard()) {
            request = buildUpdateAccessedTimeRequest(userBinder);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new Request("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(requestId);
            request.setTargetId(userBinder.getObjectId());
            request.putParam("userboard_id", userBinder.getId());
        }

        Log.d(TAG, "markBinderAsRead(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String slug) {
                if (reply.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    /*
    * Mute or un-mute binder by setting its push notification level.
    */
    @Override
    public void muteBinder(final UserBoard binder, boolean mute, final Callback<Void> callback) {
        Log.d(TAG, "mute(), userBinder={}, mute={}", binder, mute);
        // Muting sends level 0x14 and un-muting sends 0, both through setNotificationLevel.
        setNotificationLevel(binder, (mute ? 0x14 : 0), callback);
    }

    @Override
    public void setNotificationLevel(final UserBoard binder, int permission, final Callback<Void> callback) {
        if (null == binder) {
            if (null != callback) {
                callback.onError(404, "no user board.");
            }

            return;
        }

        Request request = new Request("UPDATE_NOTIFICATION_LEVEL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.setId(binder.getId());

        request.putParam("push_notification_level", permission);

        Log.d(TAG, "setNotificationLevel: req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String userId) {
                if (reply.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void markBinderAsFavorite(UserBoard binder, boolean favorite, final Callback<Void> callback) {
        Log.d(TAG, "markBinderAsFavorite, binder={}, isFavorite={}", binder, favorite);
        Request request;
        if (binder.isOrgPublicBoard()) {
            request = buildFavoriteRequest(binder, favorite);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new Request(favorite ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD");
            request.setRequestId(requestId);
            request.setTargetId(binder.getObjectId());
            request.setId(binder.getId());
        }

        Log.d(TAG, "markBinderAsFavorite(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String slug) {
                Log.i(TAG, "markBinderAsFavorite(), response={}", reply);
                if (reply.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Shared by acceptBinder and declineBinder. An empty type throws IllegalArgumentException
     * before any request is built. binder must be non-null. The target is getObjectId() and the id
     * param is getBoardId(). The caller's ResultCallback is passed straight to requestAsync.
     */
    private <T> void sendRequest(UserBoard binder, String requestType, final SdkService.ResultCallback callback) {
        if (StringUtils.isEmpty(requestType)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        Request request = new Request(requestType);
        request.setRequestId(requestId);
        request.setTargetId(binder.getObjectId());
        request.putParam("id", binder.getBoardId());

        Log.d(TAG, "sendRequest(), request={}", request);
        binderSdk.requestAsync(request, callback);
    }

    @Override
    public void declineBinder(UserBoard binder, final Callback<Void> callback) {
        Log.d(TAG, "declineBinder()");
        sendRequest(binder, "DECLINE_BOARD", new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                Log.d(TAG, "declineBinder(), response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void acceptBinder(UserBoard binder, final Callback<Void> callback) {
        Log.d(TAG, "acceptBinder()");
        sendRequest(binder, "ACCEPT_BOARD", new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                Log.d(TAG, "acceptBinder(), response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void deleteBinder(UserBoard binder, final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("DELETE_BOARD");
        request.setRequestId(requestId);
        request.putParam("object_id", binder.getBoardId());

        Log.d(TAG, "deleteBinder(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String slug) {
                Log.d(TAG, "deleteBinder(), response={}", response);
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void setBinderListener(MemberListener listener) {
        // Only one listener is kept, and a new call replaces the old one. unsubscribeBinders() clears it.
        this.listener = listener;
    }

    /**
     * This always empties the binders map. The subscription id and the listener are cleared only
     * when a subscription exists. Afterwards, call setBinderListener again to keep getting
     * updates.
     */
    @Override
    public void unsubscribeBinders() {
        binders.clear();
        if (!StringUtils.isEmpty(timelineSubscriptionId)) {
            binderSdk.unregisterLongRequest(timelineSubscriptionId);
            timelineSubscriptionId = null;
            listener = null;
        }
    }

    @Override
    public void cleanup() {
        // unsubscribeBinders() tears down the timeline state and unsubscribeOrgPublicBinders() tears down the org public board
        // state. Both are independent, so the order between them does not matter.
        unsubscribeBinders();
        unsubscribeOrgPublicBinders();
    }

    @Override
    public void subscribeOrgPublicBinders(final String orgId, final Callback<Collection<PublicBoard>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // The orgId is captured by the first subscription's callbacks. A later call with a
        // different orgId is only logged, and its callback is never invoked, until unsubscribeOrgPublicBinders() clears
        // the id.
        if (StringUtils.isEmpty(orgPublicSubscriptionId)) {
            orgPublicSubscriptionId = UUID.randomUUID().toString();

            binderSdk.registerSubscribeListener(orgPublicSubscriptionId, new SdkService.RequestCallback() {
                @Override
                public void onRequest(Response reply, String userId) {
                    handleRetrieveOrgPublicBinderListResponse(orgId, reply, callback);
                }

                @Override
                public void onResponse(Response reply, String userId) {
                    handleOrgPublicBindersUpdate(orgId, reply);
                }
            });

            Request request = new Request("RETRIEVE_LIST");
            request.setRequestId(orgPublicSubscriptionId);
            request.setTargetId(orgId);
            request.putParam("property", "org_public_boards");
            request.setFlag(true);

            Log.d(TAG, "subscribeOrgPublicBinders(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            Log.w(TAG, "subscribeOrgPublicBinders(), it is already subscribed, please call unsubscribe() first!");
        }
    }

    @Override
    public void setOrgPublicBinderListener(LabelListener listener) {
        this.orgPublicListener = listener;
    }

    @Override
    public void unsubscribeOrgPublicBinders() {
        orgPublicBinders.clear();
        if (!StringUtils.isEmpty(orgPublicSubscriptionId)) {
            binderSdk.unregisterLongRequest(orgPublicSubscriptionId);
            orgPublicSubscriptionId = null;
            orgPublicListener = null;
        }
    }

    @Override
    public void followOrgPublicBinder(String orgId, PublicBoard board, final Callback<Void> callback) {
        Request request = new Request("FOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(orgId);
        request.setId(board.getId());

        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String slug) {
                if (reply.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void unfollowOrgPublicBinder(PublicBoard binder, final Callback<Void> callback) {
        Request request = new Request("UNFOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.setId(binder.getId());

        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String slug) {
                if (reply.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Used by markBinderAsFavorite for org public boards. It updates the board via is_favorite
     * instead of the FAVORITE_BOARD and UNFAVORITE_BOARD requests, targeting getSdkVersion() with
     * id getId().
     */
    private Request buildFavoriteRequest(UserBoard binder, boolean isFavorite) {
        Request request = new Request("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.setId(binder.getId());

        request.putParam("is_favorite", isFavorite);

        return request;
    }

    /**
     * Used by markBinderAsRead for org public boards. It sends a fixed accessed_time of 0L, not a
     * clock reading, with the same target and id as buildFavoriteRequest.
     */
    private Request buildUpdateAccessedTimeRequest(UserBoard binder) {
        Request request = new Request("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getSdkVersion());
        request.setId(binder.getId());

        request.putParam("accessed_time", 0L);
        return request;
    }

    /**
     * Shared by createBinder and startConversation. On success it reads the new id and returns the
     * cached instance when the timeline subscription already holds that id. Otherwise it returns a
     * fresh UserBoard with id and objectId, which is not added to binders.
     */
    private void handleCreateBinderResponse(Response response, Callback<UserBoard> callback) {
        Log.d(TAG, "handleCreateBinderResponse, " + response);
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            String id = data.getString("id");

            UserBoard userBinder = binders.get(id);
            if (null == userBinder) {
                userBinder = new UserBoard();
                userBinder.setId(id);
                userBinder.setObjectId(binderSdk.getSdkVersion());

            }

            if (null != callback) {
                callback.onCompleted(userBinder);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Unlike the timeline list handler, this one clears orgPublicBinders before filling it, so
     * each reply replaces the cache. Every PublicBoard is built with the orgId captured at
     * subscription, and board_id goes to innerBoardId. Missing data or a missing list is logged
     * and leaves the map alone, but still completes with the current values. A failure reports
     * code 0 and the response text.
     */
    private void handleRetrieveOrgPublicBinderListResponse(String orgId, Response response,
                                                           Callback<Collection<PublicBoard>> callback) {
        Log.d(TAG, "handleRetrieveOrgPublicBinderListResponse, response={}", response);
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data == null) {
                Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, data absent");
            } else {
                List<ResponseData> list = data.getList("org_public_boards");
                if (list == null) {
                    Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, boards absent");
                } else {
                    orgPublicBinders.clear();
                    for (ResponseData rd : list) {
                        String id = rd.getString("id");
                        String boardId = rd.getString("board_id");

                        PublicBoard userBinder = new PublicBoard(orgId, id);
                        userBinder.setInnerBoardId(boardId);

                        orgPublicBinders.put(id, userBinder);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(orgPublicBinders.values());
            }
        } else {
            Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse error, response={}", response);
            if (callback != null) {
                callback.onError(0, response.toString());
            }
        }
    }

    /**
     * Patches orgPublicBinders entry by entry and then hands the listener the whole values() view,
     * even when nothing changed. ADD and UPDATE both only insert missing ids and never alter
     * existing objects, and DELETE removes present ones. Example: the map holds {A} and the push
     * is [ADD B, DELETE A, UPDATE A], giving {A, B}, then {B}, then {B, new A}. A failed push is
     * only logged at info.
     */
    private void handleOrgPublicBindersUpdate(String orgId, Response response) {
        if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
            Log.i(TAG, "handleOrgPublicBindersUpdate error, response={}", response);
        } else {
            ResponseData data = response.getData();
            if (data == null) {
                Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, data absent");
            } else {
                List<ResponseData> list = data.getList("org_public_boards");
                if (list == null) {
                    Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, boards absent");
                } else {
                    for (ResponseData rd : list) {
                        String id = rd.getString("id");

                        PublicBoard userBinder = orgPublicBinders.get(id);
                        // exist records whether the id was cached before this entry, so ADD or
                        // UPDATE of an unknown id inserts the new PublicBoard, while a DELETE or
                        // unknown operation just discards it.
                        boolean exist = true;
                        if (null == userBinder) {
                            exist = false;
                            userBinder = new PublicBoard(orgId, id);
                        }

                        String operation = rd.getString("operation");
                        if ("ADD".equals(operation)) {
                            if (!exist) {
                                orgPublicBinders.put(id, userBinder);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            if (!exist) {
                                orgPublicBinders.put(id, userBinder);
                            }
                        } else if ("DELETE".equals(operation)) {
                            if (exist) {
                                orgPublicBinders.remove(id);
                            }
                        }
                    }

                    if (orgPublicListener != null) {
                        orgPublicListener.onOrgPublicBindersUpdated(orgPublicBinders.values());
                    }
                }
            }
        }
    }
}
