/*
 * Drives a team-details screen. It loads the team's members, keeps the list in step with live
 * membership changes, and runs team actions (invite, remove, transfer ownership, rename, leave,
 * delete, call a member) through a team service, reporting progress and results to a view that can
 * come and go. initialize must run first: it registers on the event bus, stores the ids from the
 * StringPair on the shared Team, creates the service, attaches it with this presenter as listener
 * and subscribes. cleanup undoes the subscription and the bus registration. Every async callback
 * re-reads the view field and skips its UI work when the view is detached.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DefaultTeamService;
import com.belrazo.binder.account.TeamService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import app.meet.call.CallSession;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersPresenter implements TeamDetailsPresenter, TeamService.TeamListener {
    private static final String TAG = "TeamMembersPresenter";
    /**
     * Shared team record. initialize writes its ids, the service is attached to this same object,
     * and deleteTeam reads its member count; no method here replaces it or updates its count.
     */
    private Team binder = new Team();
    private TeamMembersView view;
    /**
     * Null until initialize. Most actions check for null and do nothing without it, but
     * inviteMembers and cleanup use it unchecked, so they need initialize to have run.
     */
    private TeamService loader;

    /**
     * Collects the chosen items into one invitation and sends it with a single addMembers call; a
     * null or empty list only logs a warning. Example: an item with email E plus an item holding a
     * UserInfo with id U gives emails [E] and userIds [U].
     */
    public void inviteMembers(List<ListItem<?>> list) {
        if (list != null && !list.isEmpty()) {
            InviteesVO inviteesVO = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            for (ListItem<?> item : list) {
                // Items with an email are invited by email, the rest by user id
                if (!org.apache.commons.lang3.StringUtils.isEmpty(item.getEmail3())) {
                    emails.add(item.getEmail3());
                    continue;
                }
                Object data = item.getItem();
                // An item with no email whose payload isn't a UserInfo is skipped. If no item
                // qualifies, addMembers is still called, with both lists empty.
                if (data instanceof UserInfo) {
                    userIds.add(((UserInfo) data).getUserId());
                }
            }
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            // Both outcomes only hide the progress. In this class the view's list changes only
            // through attachView and the listener callbacks, not here.
            this.loader.addMembers(inviteesVO, new Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        } else {
            Log.w(TAG, "inviteMembers(), no invitees");
        }
    }

    @Override
    public void initialize(StringPair pair) {
        // Registers before anything else so that onSubscribeEvent can receive invitees; cleanup is
        // where this is undone.
        EventBusHolder.getBus().register(this);
        // The ids must be on the team before attach, because the service is handed this same
        // object.
        this.binder.setObjectId(pair.getPrimary());
        this.binder.setId(pair.getSecondary());
        this.loader = new DefaultTeamService();
        this.loader.attach(this.binder, this);
        // Subscribes after attach has set this presenter as the listener, so change notifications
        // have somewhere to go.
        this.loader.subscribe();
    }

    @Override
    public void attachView(TeamMembersView view2) {
        this.view = view2;
        TeamMembersView teamMembersView = this.view;
        if (teamMembersView != null) {
            teamMembersView.showProgress();
            this.view.showAddMemberHeader(this.binder);
        }
        TeamService teamService = this.loader;
        if (teamService != null) {
            teamService.retrieveMembers(new Callback<List<TeamMember>>() {
                @Override
                public void onCompleted(List<TeamMember> list) {
                    // A null list leaves the progress showing, because hideProgress is only
                    // reached in this branch.
                    if (list != null && TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.setListItems(list);
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        // Drops only the view reference. The service subscription and bus registration stay until
        // cleanup, and callbacks still pending then skip their UI work.
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.loader.unsubscribe();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void confirmDeleteTeam() {
        if (this.loader != null) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            this.loader.deleteTeam(new Callback<Team>() {
                @Override
                public void onCompleted(Team binder) {
                    Log.i(TeamMembersPresenter.TAG, "onCompleted()");
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.onBinderDeleted();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TeamMembersPresenter.TAG, "onError(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.showDeleteError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void leaveTeam() {
        if (this.loader != null) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            this.loader.leaveTeam(new Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TeamMembersPresenter.TAG, "onCompleted()");
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.onBinderLeft();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TeamMembersPresenter.TAG, "onError(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.showLeaveError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void renameTeam(String newName) {
        if (this.loader != null) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            // On success the view gets the Team returned by the service to show the new name, not
            // the shared field.
            this.loader.updateTeamName(newName, new Callback<Team>() {
                @Override
                public void onCompleted(Team binder) {
                    Log.i(TeamMembersPresenter.TAG, "onCompleted()");
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.showRenamedTeam(binder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TeamMembersPresenter.TAG, "onError(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        TeamMembersPresenter.this.view.showRenameError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void removeMember(TeamMember obj) {
        if (this.loader != null) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            this.loader.removeMember(obj, new Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember teamMember) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setMemberAsOwner(TeamMember obj) {
        if (this.loader != null) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showProgress();
            }
            this.loader.setAsTeamOwner(obj, new Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember teamMember) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                        // the user is no longer the owner (the view drops the owner's actions)
                        TeamMembersPresenter.this.view.onOwnershipTransferred();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void deleteTeam() {
        if (this.binder.getMembersCount() > 1) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showTeamNotEmpty();
                return;
            }
            return;
        }
        TeamMembersView teamMembersView2 = this.view;
        if (teamMembersView2 != null) {
            teamMembersView2.showDeleteConfirm(this.binder);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        // the invite screen of Add Team Members (invite type 14) posts its invitees as event 161
        if (busEvent.getCode() == 161) {
            // The payload must be a List of ListItem. A payload of another type throws
            // ClassCastException here or inside inviteMembers' loop.
            inviteMembers((List) busEvent.getPayload());
        }
    }

    @Override
    public void refreshTeamData() {
        TeamMembersView teamMembersView = this.view;
        if (teamMembersView != null) {
            teamMembersView.showBinder(this.binder);
        }
    }

    @Override
    public void onMembersAdded(List<TeamMember> list) {
        Log.d(TAG, "onTeamMembersAdded");
        TeamMembersView teamMembersView = this.view;
        if (teamMembersView != null) {
            teamMembersView.addMembers(list);
        }
    }

    @Override
    public void onMembersRemoved(List<TeamMember> list) {
        Log.d(TAG, "onTeamMembersRemoved");
        TeamMembersView teamMembersView = this.view;
        if (teamMembersView != null) {
            teamMembersView.removeMembers(list);
        }
    }

    @Override
    public void onMembersUpdated(List<TeamMember> list) {
        Log.d(TAG, "onTeamMembersUpdated");
        TeamMembersView teamMembersView = this.view;
        if (teamMembersView != null) {
            teamMembersView.updateMembers(list);
        }
    }

    @Override
    public void onOwnerChanged(TeamMember teamMember) {
        Log.d(TAG, "onTeamOwnerChanged");
    }

    @Override
    public void onTeamUpdated() {
        Log.d(TAG, "onTeamUpdated");
    }

    @Override
    public void callMember(final TeamMember teamMember) {
        if (teamMember == null) {
            Log.w(TAG, "startMeet: obj is null!");
        } else if (MeetPermissions.isVoIPAllowed()) {
            TeamMembersView teamMembersView = this.view;
            if (teamMembersView != null) {
                teamMembersView.showMeetProgress();
            }
            MeetManager.getInstance().startAudioCall(null, new UserImpl(teamMember), null, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    // The session is stored before the view check, so it is kept even if the view
                    // has detached.
                    CallSessionManager.getInstance().setCall(callSession);
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.showCallScreen(teamMember);
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.showMeetError();
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        } else {
            TeamMembersView teamMembersView2 = this.view;
            if (teamMembersView2 != null) {
                teamMembersView2.showMeetLoading();
            }
            com.belrazo.binder.account.Session instance = AppSession.getInstance();
            MeetManager.getInstance().startMeetSession(BinderSdkManager.getFormattedString(R.string._Meet, instance.getCurrentUser().getName()), null, new MeetManager.SessionCallback() {
                @Override
                public void onStartFailed(int errorCode, String errorMessage) {
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onStarted(String threadId) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> arrayList = new ArrayList<>();
                    // Example: a member with email E is invited as emails [E] with no user ids,
                    // and a member with an empty email as emails [] and userIds [its id].
                    String email = teamMember.getEmail();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(email)) {
                        arrayList.add(email);
                    }
                    inviteesVO.setEmails(arrayList);
                    // Members without an email are invited by user id
                    if (arrayList.isEmpty()) {
                        List<String> arrayList2 = new ArrayList<>();
                        arrayList2.add(teamMember.getUserId());
                        inviteesVO.setUserIds(arrayList2);
                    }
                    // Neither the result of the invitation nor its failure is observed; the view
                    // is told the meet started right after the request.
                    MeetManager.getInstance().inviteInvitees(inviteesVO, null, null);
                    if (TeamMembersPresenter.this.view != null) {
                        TeamMembersPresenter.this.view.onMeetStarted();
                        TeamMembersPresenter.this.view.hideProgress();
                    }
                }
            });
        }
    }
}
