/*
 * Declares the start and join actions the meet screen asks of its presenter. The screen is
 * attached as the view, and the presenter is initialized with invitee pairs.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.List;

public interface MeetJoinPresenter extends Presenter<CalendarInviteView, List<StringPair>> {

    void joinMeet(String meetId);

    void createPersonalRoom(String roomName);

    // Start Meet
    void startMeet(String topic, UserBoard binderOfJoin, String agenda, boolean personalMeet, CallConfig.MeetOptions options, List<ListItem<?>> members);

    /**
     * options may be null. The fragment passes null when personal rooms are disabled.
     */
    void joinMeetWithOptions(String meetSessionKey, CallConfig.MeetOptions options);
}
