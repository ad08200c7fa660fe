/*
 * Callbacks from the review presenter to its screen: similar binders to list, the outcome of
 * invitee validation, and the category to display.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

public interface ReviewView extends BaseView {

    void showSimilarBinders(List<UserBoard> binders);

    void onInviteesValidated(boolean forceCheck, InviteesVO invitees);

    void showCategory(TeamCategory category);
}
