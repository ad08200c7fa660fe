/*
 * Operations the team details screen requests from its presenter, which is bound to a
 * TeamMembersView and initialized with a StringPair. Outcomes return through that view's
 * callbacks.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.vo.StringPair;

public interface TeamDetailsPresenter extends Presenter<TeamMembersView, StringPair> {

    void confirmDeleteTeam();

    void removeMember(TeamMember teamMember);

    void callMember(TeamMember teamMember);

    void setMemberAsOwner(TeamMember teamMember);

    void leaveTeam();

    void renameTeam(String newName);

    void deleteTeam();

    void refreshTeamData();

}
