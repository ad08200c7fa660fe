package com.belrazo.binder.category;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TeamCategory;

import java.util.List;

public interface CategoryView extends BaseView {
    /**
     * This method will be called when it creates category successfully.
     *
     * @param category the TeamCategory object.
     */
    void showCategoryCreated(TeamCategory category);

    /**
     * This method will be called if creating a category fails.
     *
     * @param errorCode  The error code
     * @param errorMsg   The error message
     */
    void showError(int errorCode, String errorMsg);

    /**
     * Receives the whole list after loading, and the fragment adds it to its adapter.
     */
    void setListItems(List<TeamCategory> list);

    void addCategories(List<TeamCategory> list);

    void removeCategories(List<TeamCategory> list);

    /**
     * The fragment ignores this list and only redraws.
     */
    void refreshList(List<TeamCategory> list);
}
