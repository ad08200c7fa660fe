/*
 * Presenter for the shelf screen; it is also told which board's category was opened.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;

public interface ShelfPresenter extends Presenter<ShelfView, Void> {

    public void onCategorySelected(UserBoard board);
}
