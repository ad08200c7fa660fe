/*
 * Exposes a team member's organisation, team and ownership fields on top of UserInfo.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserInfo {
    public TeamMember() {
    }

    public TeamMember(String orgId, String entityId) {
        super(orgId, entityId);
    }

    @Override
    public String getOrgId() {
        // Overrides the inherited lookup to read org_id directly from this member's stored fields.
        return super.getString("org_id");
    }

    @Override
    public String getOrgName() {
        return super.getString("org_name");
    }

    public String getTeamId() {
        return super.getString("team_id");
    }

    public String getTeamName() {
        return super.getString("team_name");
    }

    public boolean isOwner() {
        return super.getBoolean("is_owner");
    }
}
