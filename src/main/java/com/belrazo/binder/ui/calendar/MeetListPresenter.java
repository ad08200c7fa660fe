package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Date;

/**
 * Loads the user's meets for the meet tab and carries out the actions on them.
 */
public interface MeetListPresenter {
    void initialize(Object data);

    void onViewCreate(MeetListView view);

    void onViewDestroy();

    void resume();

    void pause();

    void cleanup();

    void loadMeets(boolean showProgress);

    Date getSelectedDate();

    void setSelectedDate(Date date);

    void resetToToday();

    /** The end (ms) of the days the list covers; meets after it are not shown. */
    long getEndTime();

    void joinMeet(UserBoard meet);

    void startCall(UserBoard meet);

    void cancelMeet(UserBoard meet);

    void leaveMessage(UserBoard meet, InviteesVO host);

    void removeMeetRecord(UserBoard meet);
}
