/*
 * Declares the screen operations the calendar invite presenter calls: progress and error displays,
 * contact list updates, and the steps that launch a meeting, place a call or open a room. The
 * presenter calls onClose after a meeting launches or a call starts.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

public interface CalendarInviteView extends BaseView {
    void showJoinError(int errorCode, String errorMessage);

    void onClose();

    void showPersonalUrl(String teamName);

    void launchMeet();

    void showMeetingStarting();

    void setContacts(List<ListItem<?>> items);

    void refreshUsers(List<ListItem<?>> selectedContacts);

    void callUser(UserInfo userInfo);

    void showRoom(Board board);

    void onMeetStarted();

    void showRoomError(int errorCode, String errorMessage);

    void onRoomJoined(Board board, String meetId);

    void showPreparing();

    void showMeetError();
}
