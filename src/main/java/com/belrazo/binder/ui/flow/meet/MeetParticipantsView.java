/*
 * Callbacks on the participants screen; BinderOptionsPresenter calls addItems after a successful
 * invite and updateMembers after each member load.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

/**
 * Participants screen driven by MeetParticipantsPresenter.
 */
public interface MeetParticipantsView extends BaseView {
    public void addItems(List<ListItem<?>> addedItems);

    public void updateMembers(List<BoardUser> members);

    public void onClose();
}
