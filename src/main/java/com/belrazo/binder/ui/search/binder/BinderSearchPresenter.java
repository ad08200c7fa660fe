/*
 * Board search presenter contract: the base presenter lifecycle plus a query search.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Board;

public interface BinderSearchPresenter extends Presenter<BinderSearchView, Board> {

    void search(String query);//search string
}
