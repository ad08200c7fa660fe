/*
 * Holds the people and teams chosen for an invitation and turns user actions into event-bus posts
 * or service calls. initialize must run first: it creates the GroupManager-backed InviteService,
 * gets the session, wraps the current user as myself and registers for bus events, and cleanup
 * undoes most of this. Invitees are added through bus events, setInvitedMembers and a pending list
 * filled by addPending that getInvitees merges in lazily, and they are removed through
 * removeInvitee. The attached InviteMembersView may be detached at any time. Callbacks check it
 * for null before telling it about added and removed items and whether Next is enabled.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DefaultTeamService;
import com.belrazo.binder.account.GroupManager;
import com.belrazo.binder.account.InviteService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.account.TeamService;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersPresenterImpl implements InviteContract {

    /**
     * Log tag for the warnings from inviteMembers.
     */
    private static final String TAG = "InviteMembersPresenterImpl";
    private InviteMembersView view;
    private Session session;
    private InviteService inviteService;

    /**
     * Set in initialize from the session's current user. collectInviteeObjects and collectInvitees
     * use it directly, so they need initialize to have run.
     */
    private ListItem myself;
    /**
     * The main selection, and the list passed as payload by every action event. It is read
     * directly there, so pending entries show up only after a collect method has merged them.
     */
    private List<ListItem<?>> invitees = new ArrayList<>();
    /**
     * A staging list filled by addPending. It is emptied into invitees each time getInvitees runs.
     */
    private List<ListItem<?>> pendingInvitees = new ArrayList<>();

    /**
     * Package-private so another session source can be supplied; initialize() calls it once.
     */
    Session createSession() {
        return AppSession.getInstance();
    }

    /**
     * Builds the adapter list with myself first, then every merged invitee except an OrderedItem
     * that reports isMyself. This way the current user appears only once even if a board member
     * entry for them is present.
     */
    private ArrayList<Object> collectInviteeObjects() {
        ArrayList<Object> objectList = new ArrayList<>();
        List<ListItem<?>> inviteeList = getInvitees();
        objectList.add(myself.toAdapterItem());//put the myself as the first one
        for (ListItem l : inviteeList) {
            if (l.getItem() instanceof OrderedItem) {
                OrderedItem item = (OrderedItem) l.getItem();
                if (item.isMyself())
                    continue;
            }
            objectList.add(l.toAdapterItem());
        }
        return objectList;
    }

    @Override
    public InviteesVO collectInvitees(boolean skipMyself) {
        InviteesVO ivo = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        ArrayList<String> uniqueIds = new ArrayList<>();

        ivo.setEmails(emails);
        ivo.setUserIds(userIds);
        ivo.setTeamIds(teamIds);
        ivo.setUniqueIds(uniqueIds);

        List<ListItem<?>> inviteeList = getInvitees();

        // Myself is sent by email when it has one, and otherwise by getTeamId2 placed in userIds.
        if(!skipMyself) { // Add myself to invitees.
            if (!TextUtils.isEmpty(myself.getEmail3())) {
                emails.add(myself.getEmail3());
            } else {
                userIds.add(myself.getTeamId2());
            }
        }

        for (ListItem l : inviteeList) {
            if (StringUtils.isEmpty(l.getEmail3())) {
                Object inviteeObject = l.getItem();
                if (inviteeObject instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo)inviteeObject;
                    userIds.add(userInfo.getUserId());
                }
                if (inviteeObject instanceof Team) {
                    Team t = (Team)inviteeObject;
                    teamIds.add(t.getTeamId());
                }
            } else {
                emails.add(l.getEmail3());
            }
        }
        return ivo;
    }

    /**
     * Moves pending entries into invitees, skipping any already present by equals (indexOf). The
     * pending list is cleared after the merge.
     */
    private List<ListItem<?>> getInvitees() {
        if (pendingInvitees != null) {
            for (ListItem pending : pendingInvitees) {
                if (invitees.indexOf(pending) == -1) {
                    invitees.add(pending);
                }
            }
            pendingInvitees.clear();
        }
        return invitees;
    }

    @Override
    public void loadInitialData() {
        // Needs an attached view because showInvitees is called without a null check. Building the
        // object list first merges the pending entries, so both structures see the same invitees.
        ArrayList<Object> objectList = collectInviteeObjects();
        InviteesVO inviteesVO = collectInvitees(false);
        view.showInvitees(objectList, inviteesVO);
    }

    @Override
    public void detachView() {
        // Service callbacks may still arrive after this. They check view for null.
        view = null;
    }

    @Override
    public void initialize(Void aVoid) {
        // Order matters: myself is built from the session before bus registration, so add and
        // remove events that arrive later can rely on an initialized presenter.
        inviteService = new GroupManager();
        session = createSession();
        myself = ListItem.ofUser(session.getCurrentUser());
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void attachView(InviteMembersView view) {
        this.view = view;
    }

    @Override
    public void cleanup() {
        // The session and service are released, but myself and the invitee lists are kept.
        EventBusHolder.getBus().unregister(this);
        if (inviteService != null) {
            inviteService.cleanup();
            inviteService = null;
        }
        session = null;
    }

    @Subscribe
    public void onSubscribeEvent(final BusEvent event) {
        switch (event.getCode()) {
            case 164:
                String payload = (String)event.getPayload();
                break;

            // An add is ignored while the attached view is inactive, but a missing view does not
            // block it. Duplicates are found by type: BaseEntity by equals, MemberInfo by subtitle
            // and NamedCheckItem by getSecond, and items of different types never match. A
            // MemberInfo whose subtitle is already present returns early, so nothing is added and
            // the view is not told.
            case 102:
                if (view != null && !view.isActive())
                    return;

                final ListItem inviteeItem = (ListItem)event.getPayload();

                Object newInvitee = inviteeItem.getItem();
                for (int i = 0; i < invitees.size(); i++) {
                    Object inviteeObject = invitees.get(i).getItem();
                    if (newInvitee instanceof BaseEntity && inviteeObject instanceof BaseEntity) {
                        if (newInvitee.equals(inviteeObject)) {
                            return;
                        }
                    } else if (newInvitee instanceof MemberInfo && inviteeObject instanceof MemberInfo) {
                        if (((MemberInfo) newInvitee).getSubtitle().equals(((MemberInfo) inviteeObject).getSubtitle())) {
                            return;
                        }
                    } else if (newInvitee instanceof NamedCheckItem && inviteeObject instanceof NamedCheckItem) {
                        if (((NamedCheckItem)newInvitee).getSecond().equals(((NamedCheckItem)inviteeObject).getSecond()))
                            return;
                    }
                }

                if (inviteeItem != null) {
                    invitees.add(inviteeItem);
                }

                if (view != null) {
                    view.onInviteeAdded(inviteeItem);
                    // Next is enabled exactly when at least one invitee is present.
                    view.setNextEnabled(!invitees.isEmpty());
                }

                break;

            // removeInvitee already refreshes Next and posts code 104. This branch also tells the
            // view which item was removed.
            case 103:
                if (view != null && !view.isActive())
                    return;

                final ListItem removedItem = (ListItem)event.getPayload();

                removeInvitee(removedItem);

                if (view != null) {
                    view.onInviteeRemoved(removedItem);
                    view.setNextEnabled(!invitees.isEmpty());
                }

                break;

            // Closes the view only if one is attached.
            case 194:
                if (view != null) {
                    view.onClose();
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        // onCancel, onSkip, onDismiss, onConfirm, onAddMembers, onRetry and onRefresh each post
        // the invitees list with their own code, and listeners tell them apart only by that code.
        BusEvent e = new BusEvent(invitees, 105);
        EventBusHolder.getBus().post(e);
    }

    @Override
    public void onSkip() {
        BusEvent event = new BusEvent(invitees, 117);
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void onDismiss() {
        BusEvent e = new BusEvent(invitees, 144);
        EventBusHolder.getBus().post(e);
    }

    @Override
    public void onConfirm() {
        BusEvent e = new BusEvent(invitees, 138);
        EventBusHolder.getBus().post(e);
    }

    @Override
    public void onNext() {
        BusEvent e = new BusEvent(invitees, 137);
        // Unlike the other actions, Next is routed through MeetManager2.dispatchEvent instead of
        // the shared bus.
        MeetManager2.dispatchEvent(e);
    }

    @Override
    public void onAddMembers() {
        BusEvent e = new BusEvent(invitees, 151);
        EventBusHolder.getBus().post(e);
    }

    @Override
    public void onRetry() {
        BusEvent e = new BusEvent(invitees, 161);
        EventBusHolder.getBus().post(e);
    }

    @Override
    public void onRefresh() {
        BusEvent e = new BusEvent(invitees, 166);
        EventBusHolder.getBus().post(e);
    }

    /**
     * Does nothing if there is no service, which is the case before initialize() or after cleanup(). On
     * success, the bus event is posted even when no view is attached.
     */
    @Override
    public void createTeam(String teamName) {
        if (inviteService != null) {
            if (view != null) {
                view.showProgress();
            }
            inviteService.createTeam(teamName, new Callback<Team>() {
                @Override
                public void onCompleted(Team team) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreated(team);
                    }
                    // Code 143 has no payload, so listeners do not receive the team itself, only
                    // the view does through onTeamCreated.
                    BusEvent e = new BusEvent(143);
                    EventBusHolder.getBus().post(e);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(view != null) {
                        view.hideProgress();
                        view.showTeamError(errorCode);
                    }
                }
            });

        }
    }

    @Override
    public void inviteMembers(Team team) {
        if (this.invitees.isEmpty()) {
            Log.w(TAG, "inviteMembers(), no invitees");
            if (this.view != null) {
                this.view.onInviteCompleted();
            }
        } else {
            TeamService teamService = new DefaultTeamService();
            teamService.attach(team, null);
            // This local shadows the field, so the loop below refers to the field as
            // this.invitees.
            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);

            for (ListItem l : this.invitees) {
                // An entry with an email is invited by email. Otherwise only a UserInfo
                // contributes a user id, and other item types are skipped.
                if (StringUtils.isEmpty(l.getEmail3())) {
                    Object inviteeObject = l.getItem();
                    if (inviteeObject instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo)inviteeObject;
                        userIds.add(userInfo.getUserId());
                    }
                }
                else {
                    emails.add(l.getEmail3());
                }
            }
            if (this.view != null) {
                this.view.showProgress();
            }

            teamService.addMembers(invitees, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                        view.onInviteCompleted();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.showInviteError(errorCode);
                    }
                }
            });
        }
    }


    @Override
    public void setInvitedMembers(List<Object> invitedMembers) {
        for (Object obj : invitedMembers) {
            if (obj instanceof StringPair) {
                UserInfo item = new UserInfo();
                StringPair pair = (StringPair) obj;

                item.setObjectId(pair.getPrimary());
                item.setId(pair.getSecondary());
                @SuppressWarnings("unchecked")
                ListItem<UserInfo> inviteeItem = ListItem.ofUser(item);
                invitees.add(inviteeItem);
                if (view != null) {
                    view.onInviteeAdded(inviteeItem);
                }
            } else if (obj instanceof MemberInfo) {
                @SuppressWarnings("unchecked")
                ListItem<MemberInfo> inviteeItem = ListItem.ofContact((MemberInfo) obj);
                invitees.add(inviteeItem);
                if (view != null) {
                    view.onInviteeAdded(inviteeItem);
                }
            } else if (obj instanceof NamedCheckItem) {
                @SuppressWarnings("unchecked")
                ListItem<NamedCheckItem> inviteeItem = ListItem.ofNamedCheckItem((NamedCheckItem) obj);
                invitees.add(inviteeItem);
                if (view != null) {
                    view.onInviteeAdded(inviteeItem);
                }
            }
        }
    }

    /**
     * Null entries are ignored. Staged entries join invitees only on the next getInvitees call,
     * and duplicates by equals are dropped then.
     */
    public void addPending(ListItem<?> invitee) {
        if (invitee == null)
            return;

        if (pendingInvitees != null) {
            pendingInvitees.add(invitee);
        }
    }

    @Override
    public void removeInvitee(ListItem invitee) {
        if (invitee != null) {
            if (!invitees.remove(invitee)) { // if not exactly matched , list members again.
                Object newInvitee = invitee.getItem();
                for (int i = 0; i < invitees.size(); i++) {
                    Object inviteeObject = invitees.get(i).getItem();
                    if (newInvitee instanceof BaseEntity && inviteeObject instanceof BaseEntity) {
                        if (((BaseEntity) newInvitee).getId().equals(((BaseEntity) inviteeObject).getId())) {
                            if (view != null)
                                view.onInviteeRemoved(invitees.get(i));
                            // i-- keeps the index on the element that shifts into this slot. With
                            // [A, B, C] and B matching at 1, i becomes 0, then 1 again, so C is
                            // checked next.
                            invitees.remove(i--);
                        }
                    } else if (newInvitee instanceof MemberInfo && inviteeObject instanceof MemberInfo) {
                        if (((MemberInfo) newInvitee).getSubtitle().equals(((MemberInfo) inviteeObject).getSubtitle())) {
                            if (view != null)
                                view.onInviteeRemoved(invitees.get(i));
                            invitees.remove(i--);
                        }
                    } else if (newInvitee instanceof NamedCheckItem && inviteeObject instanceof NamedCheckItem) {
                        if (((NamedCheckItem)newInvitee).getSecond().equals(((NamedCheckItem)inviteeObject).getSecond())) {
                            if (view != null)
                                view.onInviteeRemoved(invitees.get(i));
                            invitees.remove(i--);
                        }
                    }
                }
            }
            // Code 104 is posted with the passed item whether or not anything was removed, after
            // its header flag is cleared.
            BusEvent e = new BusEvent(invitee, 104);
            invitee.setHeader(false);
            EventBusHolder.getBus().post(e);
        }

        if (view != null)
            view.setNextEnabled(!invitees.isEmpty());
    }

    @Override
    public void addBoardMembers(Board team) {
        List<BoardUser> teamMembers = team.getMembers();
        for (BoardUser member : teamMembers) {
            if ((member != null) && (!member.isMyself())) {
                addPending(new ListItem<Object>(member));
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        BusEvent e = new BusEvent(invitees, 112);
        e.setExtras(outState);
        EventBusHolder.getBus().post(e);
    }

}
