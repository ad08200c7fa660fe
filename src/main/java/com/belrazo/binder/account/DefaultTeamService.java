/*
 * Carries out actions on one team through the SDK client and turns the replies and pushed events
 * into callbacks and TeamListener calls. attach must come first, because every request reads its
 * ids from the stored team. One-shot actions (leave, delete, rename, change owner, add and remove
 * members) each send a request with a fresh UUID. A SUCCESS status maps to onCompleted and any
 * other status to onError. subscribe and retrieveMembers instead register a long-lived listener
 * under their own request id and keep at most one of each alive. Member data goes through
 * memberCache, so each id always maps to the same TeamMember.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DefaultTeamService implements TeamService {
    private static final String TAG = "DefaultTeamService";

    private SdkService client;
    /**
     * Request id of the active SUBSCRIBE_GROUP. It routes the subscription's pushed events and is
     * used again to cancel it. It is null or empty when no subscription is active.
     */
    private String subscriptionId;
    /**
     * Request id of the live member list started by retrieveMembers; cancelMemberListRequest
     * clears it.
     */
    private String listRequestId;

    private Team team;
    private TeamListener listener;
    /**
     * Holds one TeamMember per member id, shared by the initial list and later events. An entry
     * leaves only on a DELETE event.
     */
    private Map<String, TeamMember> memberCache;

    public DefaultTeamService() {
        this.client = SdkProvider.getSdk();
        this.memberCache = new HashMap<>();
    }

    /**
     * The team id goes out as an object_id parameter, not through setObjectId. On success the
     * callback gets null.
     */
    @Override
    public void leaveTeam(final Callback<Void> callback) {
        Request request = new Request("LEAVE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("object_id", this.team.getTeamId());

        Log.i(TAG, "leaveTeam(), request={}", request);
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            Request request = new Request("UNSUBSCRIBE_GROUP");
            // The UNSUBSCRIBE_GROUP request reuses the subscription's id, so it names the same
            // subscription. No reply callback is given, so its outcome is not observed. The local
            // listener is unregistered and the id cleared at once, without waiting.
            request.setRequestId(subscriptionId);
            request.setObjectId(this.team.getTeamId());

            Log.i(TAG, "unsubscribe(), request={}", request);
            this.client.requestAsync(request, null);
            this.client.unregisterLongRequest(subscriptionId);
            this.subscriptionId = null;
        }
    }

    /**
     * The member's id goes through setMemberId. On success the callback gets null, not the member.
     */
    @Override
    public void setAsTeamOwner(TeamMember member, final Callback<TeamMember> callback) {
        Request request = new Request("GROUP_ASSIGN_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.team.getTeamId());
        request.setMemberId(member.getId());

        Log.i(TAG, "setAsTeamOwner(), request={}", request);
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Only stores the team and listener and sends nothing. Every later request reads this team,
     * and pushed events are reported to this listener.
     */
    @Override
    public void attach(Team team, TeamListener listener) {
        this.team = team;
        this.listener = listener;
    }

    @Override
    public void subscribe() {
        // Dropping any earlier subscription first keeps at most one SUBSCRIBE_GROUP alive per
        // instance.
        unsubscribe();

        subscriptionId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request is sent, so events for
        // that id already have a handler. onRequest replies are ignored; only onEvent is handled.
        client.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String method) {
            }

            @Override
            public void onEvent(Response response, String method) {
                handleTeamUpdate(response);
            }
        });
        Request request = new Request("SUBSCRIBE_GROUP");
        request.setRequestId(subscriptionId);
        request.setObjectId(team.getTeamId());
        request.setRealtime(true);

        Log.i(TAG, "subscribe(), request={}", request);
        client.send(request);
    }

    /**
     * Replaces any earlier member list request. onRequest replies complete this callback with the
     * full list through handleMemberList. Pushed onEvent changes become listener calls through
     * handleMemberUpdate.
     */
    @Override
    public void retrieveMembers(final Callback<List<TeamMember>> callback) {
        cancelMemberListRequest();

        Request request = new Request("RETRIEVE_LIST");
        listRequestId = UUID.randomUUID().toString();
        request.setRequestId(listRequestId);
        request.setObjectId(team.getTeamId());
        client.registerSubscribeListener(listRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String method) {
                handleMemberList(response, callback);
            }

            @Override
            public void onEvent(Response response, String method) {
                handleMemberUpdate(response);
            }
        });
        request.addParam("property", "group_users");
        request.setRealtime(true);

        client.send(request);
    }

    /**
     * A null or empty name throws. A name equal to the current one completes at once with the
     * current team and sends nothing. The request carries getTeamId as its object id and getId as
     * team_id. On success the callback gets the stored team object, whose name this method does
     * not change.
     */
    @Override
    public void updateTeamName(String name, final Callback<Team> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name must not be empty");
        }

        if (StringUtils.equals(name, team.getName())) {
            Log.w(TAG, "updateTeamName(), the name is not changed, do nothing");
            if (callback != null) {
                callback.onCompleted(team);
            }

            return;
        }

        Request request = new Request("UPDATE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());

        request.addParam("team_id", team.getId());
        request.addParam("name", name);

        Log.i(TAG, "updateTeamName(), request={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(team);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Maps GROUP_OWNER_CHANGED to onOwnerChanged, passing null rather than a member, and
     * GROUP_UPDATED to onTeamUpdated. Any other event name is only logged, and a null response or
     * missing data only logs a warning.
     */
    private void handleTeamUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleTeamUpdate(), no response content");
            return;
        }

        ResponseData data = response.getData();
        if (data != null) {
            String eventName = data.getString("name");
            Log.i(TAG, "handleTeamUpdate(), eventName={}", eventName);

            if ("GROUP_OWNER_CHANGED".equals(eventName)) {
                if (listener != null) {
                    listener.onOwnerChanged(null);
                }

            } else if ("GROUP_UPDATED".equals(eventName)) {
                if (listener != null) {
                    listener.onTeamUpdated();
                }
            }
        } else {
            Log.w(TAG, "handleTeamUpdate(), no response data");
        }
    }

    /**
     * On success the callback gets the stored team, which is not cleared here.
     */
    @Override
    public void deleteTeam(final Callback<Team> callback) {
        Request request = new Request("DELETE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        // As in leaveTeam, the team id goes in an object_id parameter.
        request.addParam("object_id", team.getTeamId());

        Log.i(TAG, "deleteTeam(), request={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(team);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Stops the member list's events from reaching handleMemberUpdate; memberCache is left as it
     * is.
     */
    private void cancelMemberListRequest() {
        if (!StringUtils.isEmpty(listRequestId)) {
            client.unregisterLongRequest(listRequestId);
            listRequestId = null;
        }
    }

    /**
     * Emails and user ids are each sent only when non-null and non-empty. Invitees with neither
     * still send a request that has no member parameters.
     */
    @Override
    public void addMembers(InviteesVO invitees, final Callback<Void> callback) {
        Request request = new Request("GROUP_ADD_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.team.getTeamId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addParam("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addParam("user_ids", userIds);
        }

        Log.i(TAG, "addMembers(), request={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * A null member returns after a warning without calling the callback, so the caller gets no
     * answer. The member leaves memberCache only when a DELETE event arrives, not here.
     */
    @Override
    public void removeMember(TeamMember member, final Callback<TeamMember> callback) {
        if (member == null) {
            Log.w(TAG, "removeMember(), <member> cannot be null!");
            return;
        }

        Request request = new Request("GROUP_REMOVE_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.team.getTeamId());
        request.addParam("member_id", member.getId());

        Log.i(TAG, "removeMember(), request={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds the full list from the group_users entries, reading only each id and reusing cached
     * TeamMember objects, so a member seen in both the list and an event is the same instance.
     * Members missing from a new list stay cached. A null response returns without calling the
     * callback, and a failed one forwards the error.
     */
    private void handleMemberList(Response response, Callback<List<TeamMember>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberResponse(), no response content!");
            return;
        }

        if (response.isSuccess()) {
            List<TeamMember> members = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("group_users");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        TeamMember member = memberCache.get(id);
                        if (member == null) {
                            member = new TeamMember();
                            member.setId(id);
                            member.setObjectId(team.getTeamId());
                            memberCache.put(id, member);
                        }
                        members.add(member);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(members);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * ADD reuses or creates the cached member. UPDATE reports only members already cached. DELETE
     * takes the member out of the cache and reports it if it was there. Any other operation is
     * ignored. Example: ADD a (new), UPDATE b (not cached) and DELETE c (cached) give
     * onMembersAdded([a]), then onMembersRemoved([c]), and no update call. A failed response is
     * dropped without any call.
     */
    private void handleMemberUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberUpdate(), no response content!");
            return;
        }

        if (response.isSuccess()) {
            List<TeamMember> adds = null;
            List<TeamMember> updates = null;
            List<TeamMember> removes = null;
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("group_users");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            TeamMember member = memberCache.get(id);
                            if (member == null) {
                                member = new TeamMember();
                                member.setId(id);
                                member.setObjectId(team.getTeamId());
                                memberCache.put(id, member);
                            }
                            if (adds == null) {
                                adds = new ArrayList<>();
                            }
                            adds.add(member);
                        } else if ("UPDATE".equals(operation)) {
                            TeamMember member = memberCache.get(id);
                            if (member != null) {
                                if (updates == null) {
                                    updates = new ArrayList<>();
                                }
                                updates.add(member);
                            }
                        } else if ("DELETE".equals(operation)) {
                            TeamMember member = memberCache.remove(id);
                            if (member != null) {
                                if (removes == null) {
                                    removes = new ArrayList<>();
                                }
                                removes.add(member);
                            }
                        }
                    }
                }
            }

            // Listener calls come in the order added, updated, removed, and an empty group is
            // never reported.
            if (listener != null) {
                if (adds != null && !adds.isEmpty()) {
                    listener.onMembersAdded(adds);
                }
                if (updates != null && !updates.isEmpty()) {
                    listener.onMembersUpdated(updates);
                }
                if (removes != null && !removes.isEmpty()) {
                    listener.onMembersRemoved(removes);
                }
            }
        }
    }


}
