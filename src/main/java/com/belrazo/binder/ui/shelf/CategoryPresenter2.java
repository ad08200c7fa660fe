/*
 * Presenter contract for the category manager screen: besides attaching a CategoryView, it renames
 * and deletes categories.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TeamCategory;

public interface CategoryPresenter2 extends Presenter<CategoryView, Void> {

    public void renameCategory(TeamCategory category, String name);
    public void deleteCategory(TeamCategory category);
}
