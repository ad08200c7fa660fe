/*
 * Keeps a local cache of teams in step with the server through the SDK, and answers member lookups
 * from that cache. fetchAllTeams sends a one-shot list request. retrieveTeams clears the cache and
 * opens a subscription: its first reply goes to handleRetrieveTeamsResponse and later pushes go to
 * handleTeamsUpdate. createTeam adds its result to the same cache. The find and search methods
 * only read teamsById under its lock and never contact the server, so they find nothing until a
 * list reply has arrived. Pushed changes go to the listener given to setListener, and cleanup
 * drops the subscription.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import android.telephony.PhoneNumberUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.SelectableEntity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The implementation class of Group (Team) related operations
 */
public class GroupManager implements InviteService {
    private static final String TAG = "GroupManager";

    /**
     * Taken from SdkProvider when the manager is built. fetchAllTeams and retrieveTeams throw
     * IllegalStateException if it is null, while the other methods use it directly.
     */
    private SdkService binderSdk;

    /**
     * Receives batches of created, updated and deleted teams from handleTeamsUpdate. While it is
     * null, pushes still change teamsById but no one is told.
     */
    private InviteService.Listener listener;

    /**
     * Id of the subscription opened by retrieveTeams, or null when none is open. unsubscribe uses
     * it to unregister and then sets it to null.
     */
    private String subscriptionId;

    /**
     * Cache of teams keyed by team id. fetchAllTeams, retrieveTeams, createTeam and update
     * pushes fill it, and the find and search methods scan it. Only retrieveTeams clears it.
     */
    private final Map<String, Team> teamsById = new HashMap<>();

    public GroupManager() {
        binderSdk = SdkProvider.getSdk();
    }

    /**
     * Do cleanup when destroying
     */
    @Override
    public void cleanup() {
        // Only the subscription is dropped. Cached teams stay in teamsById until the next
        // retrieveTeams.
        unsubscribe();
    }

    /**
     * Retrieve Teams
     */
    @Override
    public void fetchAllTeams(final Callback<Collection<Team>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // One-shot request: its random id is never registered as a subscription and the cache is
        // not cleared first, so the reply only adds entries to teamsById or replaces entries it
        // already holds.
        Request request = new Request("RETRIEVE_LIST");
        request.setId(UUID.randomUUID().toString());
        request.setOrgId(binderSdk.getSdkVersion());
        request.addParam("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });
    }

    /**
     * Set the Listener to listen team change events.
     */
    @Override
    public void setListener(InviteService.Listener listener) {
        this.listener = listener;
    }

    /**
     * Subscribe teams.
     *
     * @param callback
     */
    @Override
    public void retrieveTeams(final Callback<Collection<Team>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Drops any earlier subscription and its cached teams before opening a new one. Replies
        // and pushes under the old id then stop being handled, and the cache is rebuilt from this
        // subscription's reply alone.
        unsubscribe();
        teamsById.clear();

        subscriptionId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request carrying that id is sent.
        // onRequest hands the list reply to the shared handler, and onUpdate hands over the later
        // ADD, UPDATE and DELETE pushes.
        binderSdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {

            @Override
            public void onRequest(Response response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }

            @Override
            public void onUpdate(Response response, String requestId) {
                handleTeamsUpdate(response);
            }
        });

        Request request = new Request("RETRIEVE_LIST");
        request.setId(subscriptionId);
        request.setSubscribe(true);
        request.setOrgId(binderSdk.getSdkVersion());
        request.addParam("property", "groups");
        Log.v(TAG, "subscribe(), request={}", request);
        binderSdk.request(request);
    }

    /**
     * Create a Team with the given name.
     *
     * @param name
     * @param callback
     */
    @Override
    public void createTeam(final String name, final Callback<Team> callback) {
        Request request = new Request("CREATE_TEAM");
        request.setId(UUID.randomUUID().toString());

        request.addParam("name", name);
        Log.v(TAG, "createTeam(), request={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // On success the callback gets the cached team for team_id, or a new team that is
                // then cached. If the reply has no data or an empty team_id, neither onCompleted
                // nor onError is called. Any other status calls onError with code 0 and no
                // message, not with the reply's own code.
                Response.ResponseStatus status = response.getStatus();
                if (status == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        String id = data.getString("team_id");
                        if (!StringUtils.isEmpty(id)) {
                            // Reuses an instance that an ADD push may already have stored, so the
                            // caller and the cache share one object.
                            Team team = teamsById.get(id);
                            if (team == null) {
                                team = new Team(binderSdk.getSdkVersion(), id);
                                teamsById.put(id, team);
                            }

                            if (callback != null) {
                                callback.onCompleted(team);
                            }
                        }
                    }
                } else if (callback != null) {
                    callback.onError(0, null);
                }
            }
        });
    }

    /**
     * Search user info by the given phone number.
     *
     * @param phoneNumber
     * @return
     */
    @Override
    public UserInfo findMemberByPhone(String phoneNumber) {
        // Null or empty input returns null before the lock is taken.
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }

        synchronized (teamsById) {
            if (teamsById != null) {
                Collection<Team> teams = teamsById.values();
                if (teams != null) {
                    for (Team team : teams) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember member : members) {
                                // PhoneNumberUtils.compare matches numbers loosely rather than by
                                // exact string, and the primary, work and extension numbers are
                                // tried in that order. The first matching member wins. Teams are
                                // visited in HashMap order, so when several members match, which
                                // one is returned is not defined.
                                if (PhoneNumberUtils.compare(phoneNumber, member.getPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, member
                                        .getWorkPhoneNumber())
                                        || PhoneNumberUtils.compare(phoneNumber, member
                                        .getExtensionPhoneNumber())) {
                                    return member;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Search user info by the given user id.
     *
     * @param userName
     * @return
     */
    @Override
    public UserInfo findMemberByName(String userName) {
        if (StringUtils.isEmpty(userName)) {
            return null;
        }

        synchronized (teamsById) {
            if (teamsById != null) {
                Collection<Team> groups = teamsById.values();
                if (groups != null) {
                    for (Team team : groups) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember member : members) {
                                // Matches the member's user id exactly and case-sensitively,
                                // whatever the parameter is called. The first hit, with teams
                                // visited in HashMap order, is returned.
                                if (StringUtils.equals(member.getUserId(), userName)) {
                                    return member;
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Search a list of SelectableEntity whose phone numbers contain the given text.
     *
     * @param textToSearch
     * @param callback
     */
    @Override
    public void searchMembers(String textToSearch, Callback<List<SelectableEntity>> callback) {
        // The whole scan and the callback run on the calling thread while holding the teamsById
        // lock. A callback that waits on another thread needing this lock would therefore
        // deadlock.
        synchronized (teamsById) {
            List<SelectableEntity> entities = new ArrayList<>();
            if (teamsById != null) {
                Collection<Team> teams = teamsById.values();
                if (teams != null) {
                    for (Team team : teams) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember member : members) {
                                String number = member.getPhoneNumber();
                                String extNumber = member.getExtensionPhoneNumber();
                                String workNumber = member.getWorkPhoneNumber();

                                // Each number field is tested on its own, so one member can give
                                // up to three entries: checked for an extension match, hidden for
                                // a work match and selected for a primary match. For text "55", a
                                // member with extension "5501", work "2000" and number "555-1234"
                                // gives two entries, one checked and one selected. The test is a
                                // plain substring match, so an empty search text matches every
                                // non-empty number.
                                if (!StringUtils.isEmpty(extNumber) && extNumber.indexOf(textToSearch) != -1) {
                                    SelectableEntity u = new SelectableEntity(member);
                                    u.setChecked(true);
                                    entities.add(u);
                                }
                                if (!StringUtils.isEmpty(workNumber) && workNumber.indexOf(textToSearch) !=
                                        -1) {
                                    SelectableEntity u = new SelectableEntity(member);
                                    u.setHidden(true);
                                    entities.add(u);
                                }
                                if (!StringUtils.isEmpty(number) && number.indexOf(textToSearch) != -1) {
                                    SelectableEntity u = new SelectableEntity(member);
                                    u.setSelected(true);
                                    entities.add(u);
                                }
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(entities);
            }
        }
    }

    /**
     * Unregisters the current subscription, if any, and clears its id, so a second call does
     * nothing.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Handles both a one-shot list reply and the first reply of a subscription. A null response
     * returns without calling the callback. A status other than success passes the reply's code
     * and message to onError.
     */
    private void handleRetrieveTeamsResponse(
            Response response, Callback<Collection<Team>> callback) {
        com.belrazo.util.Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", response);
        if (response == null) {
            return;
        }

        Response.ResponseStatus status = response.getStatus();
        if (status == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                // Entries are merged into the cache while holding its lock, and nothing is removed
                // here. A fetchAllTeams reply therefore keeps teams that a later list no longer
                // contains.
                List<ResponseData> team = data.getList("groups");
                if (team != null) {
                    synchronized (teamsById) {
                        for (ResponseData m : team) {
                            String teamId = m.getString("id");
                            Team group = new Team(binderSdk.getSdkVersion(), teamId);
                            // Only teams whose getType() is 10 are stored; others are built and
                            // dropped. A stored team is a new instance that replaces any earlier one
                            // under that id, whereas createTeam and the update handler reuse it.
                            if (group.getType() == 10) {
                                teamsById.put(teamId, group);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                // A success with no data or no groups list still completes, with whatever the
                // cache already holds. The callback gets the map's live values view, not a copy,
                // and it is read after the lock is released.
                callback.onCompleted(teamsById.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getCode(), response.getMessage());
            }
        }

    }

    /**
     * Applies a pushed batch of team changes to the cache, then reports them to the listener.
     */
    private void handleTeamsUpdate(Response response) {
        com.belrazo.util.Log.i(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }

        Response.ResponseStatus status = response.getStatus();
        if (status == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> teamRsp = data.getList("groups");
                if (teamRsp != null) {
                    List<Team> added = null;
                    List<Team> updated = null;
                    List<Team> removed = null;

                    synchronized (teamsById) {
                    for (ResponseData m : teamRsp) {
                        String teamId = m.getString("id");
                        String operation = m.getString("operation");
                        // ADD reuses a team that is already cached but still reports it as added.
                        // UPDATE and DELETE for an id that is not cached are ignored, and so is
                        // any other operation.
                        if ("ADD".equals(operation)) {
                            Team team = teamsById.get(teamId);
                            if (team == null) {
                                team = new Team(binderSdk.getSdkVersion(), teamId);
                                teamsById.put(teamId, team);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(team);
                        } else if ("UPDATE".equals(operation)) {
                            Team team = teamsById.get(teamId);
                            if (team != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(team);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Team team = teamsById.remove(teamId);
                            if (team != null) {
                                if (removed == null) {
                                    removed = new ArrayList<>();
                                }
                                removed.add(team);
                            }
                        }
                    }
                    }

                    // The listener is called after the lock is released, at most once per kind, in
                    // the order created, updated, deleted, and never with an empty list. For a
                    // batch of ADD a, UPDATE of an uncached b and DELETE of a cached c, it gets
                    // onTeamsCreated with a and onTeamsDeleted with c.
                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.onTeamsCreated(added);
                        }
                        if (updated != null && !updated.isEmpty()) {
                            listener.onTeamsUpdated(updated);
                        }
                        if (removed != null && !removed.isEmpty()) {
                            listener.onTeamsDeleted(removed);
                        }
                    }
                }
            }
        }
    }
}
