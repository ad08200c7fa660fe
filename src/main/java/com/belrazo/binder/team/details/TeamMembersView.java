/*
 * Declares the screen callbacks that TeamMembersPresenter calls: full and per-change list updates,
 * progress, header and team display, the outcomes of delete, leave, rename and ownership transfer
 * with their error codes, and call and meet results.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.entity.Team;

import java.util.List;

public interface TeamMembersView extends BaseView {
    void addMembers(List<TeamMember> list);

    void onBinderDeleted();

    void onBinderLeft();

    void onMeetStarted();

    void removeMembers(List<TeamMember> list);

    void setListItems(List<TeamMember> list);

    void showAddMemberHeader(Team binder);

    void showRenamedTeam(Team binder);

    void showMeetError();

    void showMeetLoading();

    void showMeetProgress();

    void showTeamNotEmpty();

    void updateMembers(List<TeamMember> list);

    void showBinder(Team binder);

    /**
     * The presenter passes a TeamMember here, so TeamMember must be usable where a UserInfo is
     * expected.
     */
    void showCallScreen(UserInfo userInfo);

    void onOwnershipTransferred();

    void showDeleteError(int errorCode);

    void showLeaveError(int errorCode);

    void showRenameError(int errorCode);

    /**
     * Called only by deleteTeam, and only when the team's member count is at most one.
     */
    void showDeleteConfirm(Team binder);
}
