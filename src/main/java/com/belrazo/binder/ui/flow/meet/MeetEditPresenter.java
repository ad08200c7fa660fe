/*
 * Declares the calls the meet edit screen makes on its presenter: attaching a meet and a view,
 * comparing and saving edits with invitee and attendee lists and removed users, deleting, and
 * cleanup.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Edits a scheduled meet for MeetEditFragment.
 */
public interface MeetEditPresenter {
    void attachMeet(UserBoard meet);

    void attachView(MeetView meetView);

    void detachView();

    void deleteMeet();

    String getDefaultTitle();

    boolean hasMeetChanged(MeetInfo info);

    void updateMeet(MeetInfo info, List<ListItem<?>> myInvitees, List<ListItem<?>> myAttendees, List<BoardUser> removedInvitees);

    boolean isMembersLoaded();

    void cleanup();
}
