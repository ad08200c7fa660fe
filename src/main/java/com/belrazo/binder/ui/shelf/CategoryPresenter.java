package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * The <code>CategoryPresenter</code> class defines life-cycle methods of Category fragment.
 */
public interface CategoryPresenter extends Presenter<AddBindersView, TeamCategory> {
    /**
     * A non-empty topic makes addBinders create a category of that name first.
     */
    void setInitialTopic(String topic);

    /**
     * Adds the selected binders to the category and closes the view when done.
     */
    void addBinders(List<UserBoard> selectedBinders);
}
