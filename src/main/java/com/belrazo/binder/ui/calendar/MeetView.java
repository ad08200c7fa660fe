/*
 * Callbacks a MeetPresenter uses to drive the schedule screen: fill in the default slot, report
 * success or an error, then either hand the meet to a calendar or close.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The schedule-meet screen as its MeetPresenter drives it.
 */
public interface MeetView extends BaseView {
    void showMeetInfo(MeetInfo meetInfo, String topic);

    void addItems(List<ListItem<?>> items);

    void onScheduleSuccess();

    void onMeetError(int err, String msg);

    void addToCalendar(UserBoard meet);

    void onClose();
}
