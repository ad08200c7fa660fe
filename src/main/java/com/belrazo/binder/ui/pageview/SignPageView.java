/*
 * View side of the page-list presenter, receiving the pages to show.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

public interface SignPageView extends BaseView {
    void setListItems(List<BinderPage> listItems);
}
