/*
 * Declares the operations a settings view must implement, extending BaseView, so that callers can
 * push boards, user boards, member lists, a category, invite state and error codes into it. The
 * interface fixes no order of calls and holds no state; each implementer decides how each call is
 * rendered.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface BinderOptionsCallback extends BaseView {
    void showBinderId(String id);

    void close();

    void showBinderDetails();

    void showUserBoard(UserBoard userBoard);

    void setApproveState(Board binder, boolean toShow);

    void updateBoardItems(Board board);

    void showUserBoardSettings(UserBoard userBoard);

    void showRenamed(String boardId);

    void showTitleChanged(String boardId);

    void showError(int errorCode, String message);

    void showDuplicated();

    void showDelegateOptions();

    /**
     * Shares its signature with showMemberSection, so a caller can send a list of BoardUser
     * entries, together with its flag, to either section.
     */
    void showManagerSection(List<BoardUser> list, boolean toShowAll);

    void showMemberSection(List<BoardUser> list, boolean toShowAll);

    void refreshSettings();

    void showCategory(TeamCategory category);

    void setInviteEnabled(boolean enabled);

    void hideOwnerOptions();

    void showInviteDone();

    void hideBinderEmail();

    void showBoardInfo(Board binder);
}
