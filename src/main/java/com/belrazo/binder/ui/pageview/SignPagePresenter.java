/*
 * Presenter contract for the page list, initialized with a document.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Document2;

public interface SignPagePresenter extends Presenter<SignPageView, Document2> {
}
