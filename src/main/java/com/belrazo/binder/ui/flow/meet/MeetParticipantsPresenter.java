/*
 * Presenter for the participants screen: initialized with a UserBoard, driving a
 * MeetParticipantsView, and accepting attendees to add.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface MeetParticipantsPresenter extends Presenter<MeetParticipantsView, UserBoard> {

    public void addAttendees(List<BoardUser> userList);

}
