/*
 * attachView and detachView pair the presenter with a MeetView. scheduleMeet takes the meet
 * details, the chosen invitees, and the binder with its members.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Schedules a new meet for ScheduleMeetFragment.
 */
public interface MeetPresenter {
    void setStartTime(long startTime);

    void attachView(MeetView view);

    void detachView();

    void scheduleMeet(MeetInfo info, List<ListItem<?>> invitees, UserBoard binder, List<BoardUser> binderMembers);

    void cleanup();
}
