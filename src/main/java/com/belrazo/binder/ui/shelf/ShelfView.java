/*
 * Display contract the shelf presenter uses to render contact groups.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.ContactGroup;

import java.util.List;

public interface ShelfView extends BaseView {
    void showCategories(List<ContactGroup> categories);
}
