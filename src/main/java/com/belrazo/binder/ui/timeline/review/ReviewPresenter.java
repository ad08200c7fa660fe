/*
 * Presenter contract for the review screen, adding on-demand invitee validation.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.vo.InviteesVO;

public interface ReviewPresenter extends Presenter<ReviewView, InviteesVO> {

    void validateInvitees();

}
