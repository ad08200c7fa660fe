/*
 * Presenter contract for a binder's options screen, initialized from a ChannelVo and reporting to
 * a BinderOptionsCallback. It covers per-member role changes on a BoardUser (owner, owner
 * delegate, editor, viewer, reinvite, remove), inviting, duplicating and deleting the binder,
 * fetching bots, privilege and editability queries, and opening the info editor.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ChannelVo;

public interface BinderOptionsPresenter extends Presenter<BinderOptionsCallback, ChannelVo> {
    boolean isEditable();

    void fetchBots();

    void duplicateBinder(String name);

    void refreshMembers();

    void deleteBinder();

    void addInvitees(InviteesVO invitees, boolean disable);

    void makeOwner(BoardUser member);

    void setOwnerDelegate(BoardUser member, boolean delegate);

    void makeViewer(BoardUser member);

    void reinviteMember(BoardUser member);

    void makeEditor(BoardUser member);

    void removeMember(BoardUser member);

    FlagBits getPrivileges();

    boolean isMember(BoardUser member);

    void hideEmptyState();

    void openBinderInfoEdit();
}
