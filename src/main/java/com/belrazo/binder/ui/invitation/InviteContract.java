package com.belrazo.binder.ui.invitation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

/**
 * The start argument is Void; the activity passes null.
 */
public interface InviteContract extends Presenter<InviteMembersView, Void> {

    void loadInitialData();

    void onCancel();

    void createTeam(String teamName);

    void onConfirm();

    void saveState(Bundle bundle);

    /**
     * Invite the current members into the given team.
     * @param team: The team which current members will be invited into
     */
    void inviteMembers(Team team);

    /**
     * Add the members of the given board.
     * @param binder: The board which current members will be invited into
     */
    void addBoardMembers(Board binder);

    /**
     * Remove the selected member from the invited list.
     * @param item
     */
    void removeInvitee(ListItem item);

    void onRetry();

    void onDismiss();

    void onAddMembers();

    void onSkip();

    /**
     * The activity passes true when returning invitees as its result.
     */
    InviteesVO collectInvitees(boolean cache);

    /**
     * Set invited member list.
     * @param invitedMembers
     */
    void setInvitedMembers(List<Object> invitedMembers);

    void onNext();

    void onRefresh();
}
