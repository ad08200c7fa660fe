/*
 * In the shown presenter, setTitle and setCalendarDays are called once when the view is created,
 * and showMeetList and addMeetsToCalendar follow each successful load. showStarting comes before
 * each join, start or call, and is closed by hideProgress followed by either startMeet or
 * showError.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.DatedMeetItem;
import com.belrazo.binder.ui.vo.TimedFlag;

import java.util.Date;
import java.util.List;

/**
 * The meet tab (MeetListFragment) as MeetListPresenter drives it: a strip of days and the meets
 * listed by day.
 */
public interface MeetListView extends BaseView {
    void setTitle(String title);

    /**
     * position is the index of the selected day within days, or 0 when that day is not in the
     * strip.
     */
    void setCalendarDays(List<TimedFlag> days, int position);

    void setCalendarData(List<TimedFlag> days, int position);

    void selectDate(Date date);

    void showMeetList(List<DatedMeetItem> meets, int total);

    void updateMeetList(List<DatedMeetItem> meets, int total);

    void addMeets(List<UserBoard> meets);

    void addMeetsToCalendar(List<UserBoard> meets);

    void refreshMeets(List<UserBoard> meets);

    void onMeetListChanged();

    void stopRefreshing();

    void showStarting();

    void startMeet(UserBoard meet);

    void openBinderById(String objectId);

    void openLeaveMessage(InviteesVO invitees);
}
