/*
 * Presenter contract for global search, adding text search to the base lifecycle.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.Presenter;

public interface GlobalSearchPresenter2 extends Presenter<GlobalSearchView2, Void> {

    void search(final String text);
}
