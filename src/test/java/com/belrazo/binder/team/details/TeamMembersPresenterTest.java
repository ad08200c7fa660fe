/*
 * Runs TeamMembersPresenter against a live core session. A team is created through GroupManager,
 * and its ids are handed to the presenter in a StringPair. Each presenter action is followed by
 * draining queued work and comparing what the view recorded. The fake view logs only the member
 * list, rename and delete callbacks, so the expected strings show exactly which of those fired and
 * with what values.
 */
package com.belrazo.binder.team.details;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.GroupManager;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new team's details show its owner; the owner renames it and deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamMembersPresenterTest {

    /**
     * Log of view callbacks in call order; it is cleared before each step so each assertion sees
     * only that step's output.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Every other callback is a no-op, so progress, general errors and member updates cannot
     * change the asserted log.
     */
    private final TeamMembersView view = new TeamMembersView() {
        @Override public void setListItems(List<TeamMember> list) { shown.add("members " + list.size()); }
        @Override public void showRenamedTeam(Team team) { shown.add("renamed " + team.getName()); }
        @Override public void showRenameError(int errorCode) { shown.add("rename error " + errorCode); }
        @Override public void onBinderDeleted() { shown.add("deleted"); }
        @Override public void showDeleteError(int errorCode) { shown.add("delete error " + errorCode); }
        @Override public void addMembers(List<TeamMember> list) { }
        @Override public void onBinderLeft() { }
        @Override public void onMeetStarted() { }
        @Override public void removeMembers(List<TeamMember> list) { }
        @Override public void showAddMemberHeader(Team team) { }
        @Override public void showMeetError() { }
        @Override public void showMeetLoading() { }
        @Override public void showMeetProgress() { }
        @Override public void showTeamNotEmpty() { }
        @Override public void updateMembers(List<TeamMember> list) { }
        @Override public void showBinder(Team team) { }
        @Override public void showCallScreen(UserInfo userInfo) { }
        @Override public void onOwnershipTransferred() { }
        @Override public void showLeaveError(int errorCode) { }
        @Override public void showDeleteConfirm(Team team) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void ownerRenamesAndDeletesTheTeam() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Noor", "juniper2v");
        // A one-element array lets the anonymous callback hand back the created team; it stays
        // null if creation fails, and the StringPair setup below would then throw.
        final Team[] team = new Team[1];
        GroupManager groups = new GroupManager();
        groups.createTeam("Design", new Callback<Team>() {
            @Override public void onCompleted(Team t) { team[0] = t; }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();

        StringPair vo = new StringPair();
        // The primary value carries the team's object id and the secondary its id; initialize
        // receives both in this pair.
        vo.setPrimary(team[0].getObjectId());
        vo.setSecondary(team[0].getId());
        TeamMembersPresenter presenter = new TeamMembersPresenter();
        presenter.initialize(vo);
        presenter.attachView(view);
        CoreTestSupport.idle();
        // A freshly created team reports a single member in one setListItems call, and no other
        // logged callback fires.
        assertEquals("[members 1]", shown.toString());

        shown.clear();
        presenter.renameTeam("Research");
        CoreTestSupport.idle();
        assertEquals("[renamed Research]", shown.toString());

        shown.clear();
        presenter.confirmDeleteTeam();
        CoreTestSupport.idle();
        assertEquals("[deleted]", shown.toString());

        // Teardown detaches the view before cleanup and stops the core last, after both the
        // presenter and the manager are cleaned up.
        presenter.detachView();
        presenter.cleanup();
        groups.cleanup();
        CoreTestSupport.stop();
    }
}
