/*
 * Holds one page's config and session and reads the user id and token from the session on each
 * call. It creates the page's PostMessageBridge when attached to a view.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.core.subscription.SubscriptionBase;

public class WebAppPresenterImpl implements WebAppPresenter {
    private PostMessageBridge bridge;
    private final WebAppConfig config;
    private final SubscriptionBase session;

    public WebAppPresenterImpl(WebAppConfig config, SubscriptionBase session) {
        this.config = config;
        this.session = session;
    }

    @Override
    public WebAppConfig getConfig() {
        return config;
    }

    @Override
    public String getUserId() {
        return session.getUserId();
    }

    @Override
    public PostMessageBridge getBridge() {
        return bridge;
    }

    @Override
    public String getToken() {
        // The token cookie value is the session's user name.
        return session.getUserName();
    }

    /**
     * getBridge returns null until this runs; each call replaces the bridge with one bound to the
     * given view.
     */
    public void attach(WebAppView view) {
        bridge = new PostMessageBridge(view);
        view.setPresenter(this);
    }
}
