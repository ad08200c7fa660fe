/*
 * Callbacks the invite presenter uses to show invitees, reflect additions and removals, toggle
 * Next, report team creation and invite results or errors, and close the screen.
 */
package com.belrazo.binder.ui.invitation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.ArrayList;

public interface InviteMembersView extends BaseView {
    void showInvitees(ArrayList<Object> objectList, InviteesVO inviteesVO);

    void setNextEnabled(boolean enabled);

    /**
     * When this returns false, the presenter ignores add and remove bus events.
     */
    boolean isActive();

    void onInviteeAdded(ListItem inviteeItem);

    void onTeamCreated(Team team);

    void showTeamError(int errorCode);

    void onInviteCompleted();

    void showInviteError(int errorCode);

    void onInviteeRemoved(ListItem inviteeItem);

    void onClose();
}
