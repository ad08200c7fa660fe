/*
 * Reads a team's stored properties and lists its members through an asynchronous RETRIEVE_LIST
 * request for the "group_users" property. getMembers returns its list at once and empty. The reply
 * handler fills it later, so a caller sees members only after the reply arrives. The copy-on-write
 * list lets that fill run while a caller iterates.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Team extends BaseEntity {
    private static final String TAG = "Team";

    public Team() {
        super();
    }

    public Team(String objectId, String id) {
        super(objectId, id);
    }

    public int getMembersCount() {
        // Stored as a long and narrowed, so counts beyond int range are truncated.
        return (int) getLong("members_count");
    }

    public int getType() {
        return getInt("type");
    }

    /**
     * Get team members
     * 
     * @return user list.
     */
    public List<TeamMember> getMembers() {
        final List<TeamMember> members = new CopyOnWriteArrayList<>();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        // The request is addressed by getTeamId, the "id" property, not by the entity's own id.
        // Each member built from the reply gets that same value as its object id.
        request.setObjectId(getTeamId());
        request.addParam("property", "group_users");
        Log.i(TAG, "getMembers(), request={}", request);
        client.requestAsync(request, new ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // On any non-success status the returned list stays empty, and nothing tells the
                // caller the request failed.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> list = data.getList("group_users");
                    if (list != null) {
                        // Each entry contributes only its "id"; any other fields in the entry are
                        // not read here.
                        for (ResponseData res : list) {
                            String id = res.getString("id");
                            TeamMember entity = new TeamMember();
                            entity.setId(id);
                            entity.setObjectId(getTeamId());
                            members.add(entity);
                        }
                    }
                }
            }
        });

        return members;
    }

    /**
     * Get team name
     * 
     * @return team name
     */
    public String getName() {
        return getString("name");
    }

    /**
     * Get the team id.
     */
    public String getTeamId() {
        return getString("id");
    }

    /**
     * Whether the current user is the team owner
     * 
     * @return true if the user is the team owner
     */
    public boolean isOwner() {
        return getBoolean("is_owner");
    }

    /**
     * Whether the team is public or not
     *
     * @return true if the team is public, otherwise return false
     */
    public boolean isPublicTeam(){
        return getBoolean("is_public_team");
    }

    /**
     * A local flag held on this instance, not a stored property.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
