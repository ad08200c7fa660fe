/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.net;

import com.belrazo.mxtp.NetworkProxy;

/** The network proxy the meet connection goes through; here there is none unless credentials are set. */
public class MeetProxySettings {
    private static final MeetProxySettings INSTANCE = new MeetProxySettings();
    private NetworkProxy proxy;

    public static MeetProxySettings getInstance() {
        return INSTANCE;
    }

    /** The proxy in use, or null for a direct connection. */
    public NetworkProxy getProxy() {
        return proxy;
    }

    public void configure(String domainUrl, String userAgent) {
    }

    /** Reads the system proxy again; the stand-in has no system proxy to read. */
    public void refresh() {
    }

    public void setProxyCredentials(String user, String pass) {
        if (proxy != null) {
            proxy.name = user;
            proxy.pass = pass;
            proxy.authorization = true;
        }
    }

    public void reset() {
        proxy = null;
    }
}
