/*
 * Callbacks through which the contact search presenter clears the result list, delivers team,
 * member and user results, and hands over invitees for a new chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

public interface ContactSearchView extends BaseView {
    void showContacts(List<OrderedItem> userList);

    void showTeams(List<Team> teamList, String keyword);

    void showMembers(List<ContactUserInfo> memberList, String keyword);

    void showInvitees(InviteesVO invitees);

    void clearItems();
}
