package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * The <code>AddBindersView</code> class defines methods for displaying the Binders to select.
 */
public interface AddBindersView extends BaseView {
    /**
     * Replaces the binders offered for selection.
     */
    void showBinders(List<UserBoard> binders);

    /**
     * Ends the selection screen.
     */
    void close();
}
