package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ChannelVo;

/**
 * Extends Presenter with BinderOptionsCallback as its view type and ChannelVo as its data type. It
 * adds member-list, progress, message and empty-state operations.
 */
public interface BinderOptionsPresenter extends Presenter<BinderOptionsCallback, ChannelVo> {
    boolean isEditable();

    void fetchBots();

    void duplicateBinder(String msg);

    void refreshMembers();

    void deleteBinder();

    void addInvitees(InviteesVO invitees, boolean disable);

    void makeOwner(BoardUser binder_member);

    void setOwnerDelegate(BoardUser mention_user, boolean isSelected);

    void makeViewer(BoardUser mention_user);

    void reinviteMember(BoardUser mention_user);

    void makeEditor(BoardUser mention_user);

    void removeMember(BoardUser mention_user);

    FlagBits getPrivileges();

    boolean isMember(BoardUser mention_user);

    void hideEmptyState();

    void openBinderInfoEdit();
}
