package com.belrazo.binder.ui.webapp;

/**
 * What a web app page shows: its url and title, where it was opened from, and whether the signed-in
 * user's session (cookies, user agent, JavaScript bridge) is shared with the page.
 */
public class WebAppConfig {

    private final boolean needsSession;
    private final String url;
    private final String title;
    private final String from;

    public WebAppConfig(boolean needsSession, String url, String title) {
        this(needsSession, url, title, "");
    }

    public WebAppConfig(boolean needsSession, String url, String title, String from) {
        this.needsSession = needsSession;
        this.url = url;
        this.title = title;
        this.from = from;
    }

    public boolean needsSession() {
        return needsSession;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }
}
