/*
 * Presenter contract for the category screen, taking no init data, that creates, renames and
 * deletes categories for a CategoryView.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TeamCategory;

public interface CategoryPresenter extends Presenter<CategoryView, Void> {
    void deleteCategory(TeamCategory category);

    void updateCategoryName(TeamCategory category, String name);

    void createCategory(String name);
}
