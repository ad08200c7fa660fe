/*
 * Implemented by fragments that accept a presenter and open URLs requested by page script.
 */
package com.belrazo.binder.ui.webapp;

public interface WebAppView {
    void setPresenter(WebAppPresenter presenter);

    void openNewUrl(String url, String title);
}
