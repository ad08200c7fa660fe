/*
 * Presenter contract for the highlights screen, with HighlightsView as its view and Void as its
 * parameters.
 */
package com.belrazo.binder.highlights;

import com.belrazo.binder.base.Presenter;

public interface HighlightsPresenter extends Presenter<HighlightsView, Void> {
}
