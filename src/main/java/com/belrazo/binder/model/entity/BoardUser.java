/*
 * Reads a board member's access level, member kind, status and role flags from stored fields
 * through the inherited getters. Access checks compare one integer field against fixed codes and
 * member-kind checks compare the inherited member type, so the role predicates lower down are thin
 * aliases over those few comparisons. getGroup is the one stateful member: it keeps a Team in a
 * field and rebuilds it only when the stored group id changes.
 */
package com.belrazo.binder.model.entity;

public class BoardUser extends UserInfo {
    private Team group;

    public long getAccessedTime() {
        return getLong("accessed_time");
    }

    /**
     * Shared by the access predicates below; each compares this one value against a single code,
     * so a value matching none of 100, 200 or 300 makes all of them false.
     */
    private int getAccessType() {
        return getInt("access_type");
    }

    public boolean isEditorAccess() {
        return getAccessType() == 200;
    }

    public boolean isAdminAccess() {
        return getAccessType() == 300;
    }

    public boolean isViewerAccess() {
        return getAccessType() == 100;
    }

    public boolean isOwnerAccess() {
        // user type 100 is a bot (the settings' bots section, the feeds); the owner has access type 300
        return isAdminAccess();
    }

    @Override
    public String getOrgId() {
        // Member type 4 reads org_id; every other member type, including an unset one, reads
        // board_user_group_id instead.
        int memberType = super.getMemberType();
        if (memberType == 4) {
            return super.getString("org_id");
        } else {
            return super.getString("board_user_group_id");
        }
    }

    public boolean isInternal() {
        return super.getMemberType() == 1;
    }

    public boolean isExternal2() {
        return super.getMemberType() == 2;
    }

    public boolean isOwnerDelegate() {
        return super.getBoolean("is_owner_delegate");
    }

    public boolean isMember() {
        // True for any member type other than 1 and 2, so types 3 and 4 and any unset value all
        // count as members.
        return !isInternal() && !isExternal2();
    }

    public Team getGroup() {
        String groupId = getString("group");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(groupId)) {
            // Reuses the cached Team while its id still equals the stored group id; a new one
            // takes its object id from client.getSdkVersion() rather than from this entity.
            if (group == null || !org.apache.commons.lang3.StringUtils.equals(group.getId(), groupId)) {
                group = new Team();
                group.setId(groupId);
                group.setObjectId(client.getSdkVersion());
            }
        } else {
            group = null;
        }
        return group;
    }

    public long getPictureSequence() {
        return getLong("picture_sequence");
    }

    public int getStatus() {
        return getInt("status");
    }

    public String getTeamName() {
        return getString("team_name");
    }

    public Team getTeam() {
        return getGroup();
    }

    /**
     * A member that is a team (member type 3) rather than a single user.
     */
    public boolean isTeam() {
        return getMemberType() == 3;
    }

    public boolean isTeamGroup() {
        // Requires member type 3 and a non-empty group id; calling getGroup also refreshes the
        // cached Team as a side effect.
        return isTeam() && getGroup() != null;
    }

    public boolean isGroup() {
        return isTeamGroup();
    }

    public boolean isIndividual() {
        return !isTeam();
    }

    public boolean isTeamAdmin() {
        return getBoolean("is_team_admin");
    }

    public boolean isEditor() {
        return isEditorAccess();
    }

    public boolean isViewer() {
        return isViewerAccess();
    }

    public boolean isOwner() {
        return isOwnerAccess();
    }

    public boolean isDelegate() {
        return isOwnerDelegate();
    }

    /**
     * Invited, not yet joined (member status 10).
     */
    public boolean isPending() {
        return getStatus() == 10;
    }

    public boolean isCoach() {
        return getBoolean("is_coach");
    }

    public boolean isCoachee() {
        return getBoolean("is_coachee");
    }
}
