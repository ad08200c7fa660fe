/*
 * Gives a web view its config, script bridge, and the user id and token written to cookies.
 */
package com.belrazo.binder.ui.webapp;

public interface WebAppPresenter {
    WebAppConfig getConfig();

    String getUserId();

    PostMessageBridge getBridge();

    String getToken();
}
