/*
 * Display contract the meet presenter drives: show the meet with its lock state, invitees and
 * members, update or add calendar entries, and close; progress calls come through BaseView.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetView extends BaseView {
    public void showMeet(UserBoard meet, boolean isLocked);

    public void updateCalendarEvent(MeetInfo meetInfo, boolean updated);

    public void addToCalendar(UserBoard board);

    public void showInvitees(List<ListItem<?>> users);

    public void showMembers(List<BoardUser> boardUsers);

    public void onClose();
}
