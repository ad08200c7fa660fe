/*
 * Serves org-level data through the SDK, scoped to the org id held by AppSession. retrieveTeams
 * opens a subscription to the org's public teams: its first reply and later pushes keep
 * publicTeamsById current and notify the listener. retrieveRootUnits gathers units into unitsById.
 * loadUnitItems, search and searchFolderUnits are one-shot queries whose results go straight to
 * the callback without being cached, and the two member queries share handleGroupMembersResponse.
 * Every org-scoped method except retrieveTeams fails at once with a local 404 when there is no org
 * id, and cleanup drops the subscription.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.core.account.AppSession;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The implementation of org related operations
 */
public class OrgTeamManager implements UserSearch {
    private static final String TAG = "OrgTeamManager";

    /**
     * Receives public team changes from handleTeamsUpdate. While it is null, changes still update
     * publicTeamsById but no one is notified.
     */
    private UserSearch.Listener listener;

    /**
     * Taken from SdkProvider when the manager is built. Only retrieveTeams checks it for null,
     * throwing IllegalStateException.
     */
    private SdkService binderSdk;

    /**
     * Id of the public teams subscription, or null when none is open. retrieveTeams sets it and
     * unsubscribe clears it.
     */
    private String subscriptionId;

    /**
     * Units keyed by unit id, gathered by retrieveRootUnits. Nothing in this class removes
     * entries, so each call adds to what earlier calls found.
     */
    private Map<String, OrgUnit> unitsById = new HashMap<>();

    /**
     * The map holding the public Teams of the org.
     */
    private Map<String, Team> publicTeamsById = new HashMap<>();

    public OrgTeamManager() {
        binderSdk = SdkProvider.getSdk();
    }

    /**
     * Do cleanup when this manager get closed.
     */
    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Subscribes and retrieves the list of public Teams available on the current org.
     *
     * @param callback
     */
    @Override
    public void retrieveTeams(final Callback<Collection<Team>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Any earlier subscription is dropped and the cache emptied first, so the map is rebuilt
        // from this subscription's replies. Unlike the other org methods, this one does not check
        // for a missing org id before building the request.
        unsubscribe();
        publicTeamsById.clear();

        subscriptionId = UUID.randomUUID().toString();
        // Registered under the new id before the request using that id is sent. onRequest carries
        // the initial list and onUpdate carries later pushes.
        binderSdk.registerSubscribeListener(subscriptionId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                handleRetrieveTeamsResponse2(response, callback);
            }

            @Override
            public void onUpdate(Response response, String requestId) {
                handleTeamsUpdate(response);
            }
        });

        Request request = new Request("RETRIEVE_LIST");
        request.setId(subscriptionId);
        request.setSubscribe(true);
        request.setOrgId(AppSession.getInstance().getOrgId());
        request.addParam("property", "org_public_teams");
        Log.v(TAG, "subscribePublicTeam(), request={}", request);
        binderSdk.request(request);
    }

    /**
     * Set the Listener to listen team change events.
     *
     * @param l
     */
    @Override
    public void setListener(UserSearch.Listener l) {
        listener = l;
    }

    /**
     * Retrieves Group units.
     *
     * @param callback
     */
    @Override
    public void retrieveRootUnits(final Callback<Collection<OrgUnit>> callback) {

        // Without an org id nothing is sent, and the callback gets 404 "No org id", a code
        // produced here rather than by the server. loadUnitItems, searchFolderUnits and
        // search behave the same way.
        if (StringUtils.isEmpty(AppSession.getInstance().getOrgId())) {
            Log.w(TAG, "retrieveRootGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }

        Request request = new Request("RETRIEVE_LIST");
        request.setId(UUID.randomUUID().toString());
        request.setOrgId(AppSession.getInstance().getOrgId());
        request.addParam("property", "org_units");
        Log.d(TAG, "retrieveRootGroupUnits(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // On success, each listed unit is created once and kept. A unit already in
                // unitsById is left as it is, so callers see the same object across calls. Even
                // with no data, the callback completes with every unit found so far, as a live
                // view of the map rather than a copy.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> items = data.getList("org_units");
                        if (items != null) {
                            for (ResponseData m : items) {
                                String objId = m.getString("id");
                                OrgUnit unit = unitsById.get(objId);
                                if (unit == null) {
                                    unit = new OrgUnit();
                                    // The unit's object id is the org id, and its own id is the id
                                    // from the list.
                                    unit.setObjectId(AppSession.getInstance().getOrgId());
                                    unit.setId(objId);
                                    unitsById.put(objId, unit);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(unitsById.values());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Unregisters the open subscription, if any, and clears its id, so repeated calls, including
     * from cleanup, do nothing after the first.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Shared reply handler for loadUnitItems and search. It builds a fresh list on each reply,
     * giving each user the current org id and the listed id, and drops any item whose isDisabled()
     * is true once those two fields are set. For three listed users with one disabled, the
     * callback gets two items. A success without data still completes, with an empty list, and any
     * other status goes to onError with the reply's code and message.
     */
    private void handleGroupMembersResponse(Response response,
                                            Callback<List<OrderedItem>> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<OrderedItem> items = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> users = data.getList("group_users");
                if (users != null) {
                    for (ResponseData m : users) {
                        String objectId = m.getString("id");
                        OrderedItem item = new OrderedItem();
                        item.setObjectId(AppSession.getInstance().getOrgId());
                        item.setId(objectId);

                        if (item.isDisabled()) {
                            continue;
                        }
                        items.add(item);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(items);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getCode(), response.getMessage());
            }
        }
    }


    /**
     * Reply to the public teams subscription. A team that is already cached is kept rather than
     * replaced. New teams are built empty and then given the org id and the listed id, whereas
     * handleTeamsUpdate uses the two-argument constructor. No team is filtered out by type.
     */
    private void handleRetrieveTeamsResponse2(
            Response response, Callback<Collection<Team>> callback) {
        Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> teams = data.getList("org_public_teams");
                if (teams != null) {
                    for (ResponseData m : teams) {
                        String objectId = m.getString("id");
                        Team team = publicTeamsById.get(objectId);
                        if (team == null) {
                            team = new Team();
                            team.setObjectId(AppSession.getInstance().getOrgId());
                            team.setId(objectId);
                            publicTeamsById.put(objectId, team);
                        }
                    }
                }
            }
            if (callback != null) {
                // Completes with a live view of the map, so later pushes that change the cache
                // also change what the caller holds.
                callback.onCompleted(publicTeamsById.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * Applies a pushed batch to publicTeamsById without taking any lock, then reports it to the
     * listener.
     */
    private void handleTeamsUpdate(Response response) {
        Log.d(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }
        Response.ResponseStatus status = response.getStatus();
        if (status == Response.ResponseStatus.SUCCESS) {

            ResponseData data = response.getData();

            if (data != null) {
                List<ResponseData> teamRsp = data.getList("org_public_teams");
                if (teamRsp != null) {
                    List<Team> added = null;
                    List<Team> updated = null;
                    List<Team> removed = null;

                    for (ResponseData m : teamRsp) {
                        String teamId = m.getString("id");
                        String operation = m.getString("operation");
                        // ADD reuses a cached team but still reports it as added. UPDATE and
                        // DELETE for ids that are not cached are skipped, and so are unknown
                        // operations.
                        if ("ADD".equals(operation)) {
                            Team team = publicTeamsById.get(teamId);
                            if (team == null) {
                                team = new Team(AppSession.getInstance().getOrgId(), teamId);
                                publicTeamsById.put(teamId, team);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(team);
                        } else if ("UPDATE".equals(operation)) {
                            Team team = publicTeamsById.get(teamId);
                            if (team != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(team);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Team team = publicTeamsById.remove(teamId);
                            if (team != null) {
                                if (removed == null) {
                                    removed = new ArrayList<>();
                                }
                                removed.add(team);
                            }
                        }
                    }

                    // Each kind is reported at most once per batch, in the order add, refresh,
                    // remove, and never with an empty list. A batch of ADD x and DELETE y, where y
                    // is cached, produces addContacts with x and removeContacts with y.
                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.addContacts(added);
                        }
                        if (updated != null && !updated.isEmpty()) {
                            listener.refreshContacts(updated);
                        }
                        if (removed != null && !removed.isEmpty()) {
                            listener.removeContacts(removed);
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieve users of the specified group (non-recursively).
     *
     * @param group    may be null
     * @param start    int: the position of the 1st item of the returned list of items.
     * @param limit    int: the max number of users of the returned list.
     * @param callback
     */
    @Override
    public void loadUnitItems(OrgUnit group, int start, int limit,
                                     final Callback<List<OrderedItem>> callback) {
        if (StringUtils.isEmpty(AppSession.getInstance().getOrgId())) {
            Log.w(TAG, "retrieveGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }

        Request request = new Request("SEARCH_ORG_MEMBER");
        request.setId(UUID.randomUUID().toString());
        request.setOrgId(AppSession.getInstance().getOrgId());
        // With a null group no target id is set at all, whereas searchFolderUnits sends an empty
        // target id instead.
        if (group != null) {
            request.setTargetId(group.getId());
        }
        // start and limit are sent unchanged; no range check is made here.
        request.addParam("start", start);
        request.addParam("limit", limit);

        // Always non-recursive, so only members directly in the target unit are asked for. search
        // is the variant that can recurse.
        request.addParam("recursively", false);
        Log.d(TAG, "retrieveGroupMembers(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                handleGroupMembersResponse(response, callback);
            }
        });
    }


    /**
     * Search Group Units.
     *
     * @param group    (if null, an empty target id is sent)
     * @param keyword  (if null, an empty keyword is sent)
     * @param callback
     */
    @Override
    public void searchFolderUnits(OrgUnit group, String keyword,
                                 final Callback<List<OrgUnit>> callback) {
        if (StringUtils.isEmpty(AppSession.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        Request request = new Request("SEARCH_ORG_UNIT");
        request.setId(UUID.randomUUID().toString());
        request.setOrgId(AppSession.getInstance().getOrgId());
        request.setTargetId(group == null ? "" : group.getId());
        request.addParam("keyword", keyword == null ? "" : keyword);
        Log.d(TAG, "searchGroupUnits(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Results are new OrgUnit objects on each reply and are not added to unitsById, so
                // they are not the instances retrieveRootUnits hands out. A success without data
                // completes with an empty list.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<OrgUnit> items = new ArrayList<>();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> units = data.getList("org_units");
                        if (units != null) {
                            for (ResponseData m : units) {
                                OrgUnit item = new OrgUnit();
                                item.setObjectId(AppSession.getInstance().getOrgId());
                                item.setId(m.getString("id"));
                                items.add(item);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(items);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Search Group members.
     * <br/>If group is null, the search is done recursively; otherwise only the
     * specified group unit is searched.
     *
     * @param group    Group, may be null
     * @param keyword  text to search
     * @param start    index of 1st item
     * @param limit    integer, limit of items to return for each request
     * @param callback
     */
    @Override
    public void search(OrgUnit group, String keyword, int start, int limit,
                                   final Callback<List<OrderedItem>> callback) {
        if (StringUtils.isEmpty(AppSession.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }

        Request request = new Request("SEARCH_ORG_MEMBER");
        request.setId(UUID.randomUUID().toString());
        request.setOrgId(AppSession.getInstance().getOrgId());
        if (group != null) {
            request.setTargetId(group.getId());
        }
        // A null keyword is sent as an empty string, so the request always carries the field.
        request.addParam("keyword", keyword == null ? "" : keyword);
        request.addParam("start", start);
        request.addParam("limit", limit);

        // Recursion depends only on the group argument. With no group, the search spans the org
        // recursively and no target id is sent; with a group, it stays inside that unit. For
        // example, search(null, "ann", 0, 20, cb) asks for up to 20 members from position 0 across
        // the whole org.
        request.addParam("recursively", group == null);
        Log.d(TAG, "searchGroupMembers(), req={}", request);
        binderSdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                handleGroupMembersResponse(response, callback);
            }
        });
    }

}
