package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * All operations act on the team given to attach, so attach must come before any other call.
 */
public interface TeamService {

    /**
     * Attach this {@link TeamService} instance to the specific {@link Team} object, then can
     * receive the notification of team update.
     * 
     * @param team used to attach/bind to
     * @param listener used to receive the notification of team update
     */
    public void attach(Team team, TeamListener listener);

    /**
     * Starts realtime updates for the attached team. They go to the TeamListener passed to attach.
     */
    public void subscribe();

    /**
     * Ends the updates started by subscribe. With no active subscription it sends nothing.
     */
    public void unsubscribe();

    /**
     * Updates the team name and make a callback.
     */
    public void updateTeamName(String newName, final Callback<Team> callback);

    /**
     * Deletes the current team and make a callback.
     */
    public void deleteTeam(final Callback<Team> callback);

    /**
     * Leaves the current team.
     */
    public void leaveTeam(Callback<Void> callback);

    /**
     * Retrieves all the members of current team.
     */
    public void retrieveMembers(Callback<List<TeamMember>> callback);

    /**
     * Adds the invited users, given by email or user id, to the current team.
     */
    public void addMembers(InviteesVO invitees, final Callback<Void> callback);

    /**
     * Removes the specified member from the team.
     *
     * @param member the member to be removed out of the team.
     */
    public void removeMember(TeamMember member, Callback<TeamMember> callback);

    /**
     * Set such member as the team owner.
     */
    public void setAsTeamOwner(TeamMember member, Callback<TeamMember> callback);

    /**
     * Receives team and member change notifications. These can arrive at any time while a
     * subscription or member list request is open.
     */
    public static interface TeamListener {

        /**
         * Carries no details, so a listener must read the changed team state itself.
         */
        void onTeamUpdated();

        /**
         * Notifies that the team owner has changed.
         */
        void onOwnerChanged(TeamMember member);

        /**
         * Notifies the members added to the team.
         */
        void onMembersAdded(List<TeamMember> members);

        /**
         * Notifies the members removed from the team.
         */
        void onMembersRemoved(List<TeamMember> members);

        /**
         * Notifies the members are updated
         */
        void onMembersUpdated(List<TeamMember> members);
    }

}
