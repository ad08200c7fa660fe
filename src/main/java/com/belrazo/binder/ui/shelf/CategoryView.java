/*
 * View side of the category manager; setListItems replaces the rows it shows.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TeamCategory;

import java.util.List;

public interface CategoryView extends BaseView {
    void setListItems(List<TeamCategory> categories);
}
