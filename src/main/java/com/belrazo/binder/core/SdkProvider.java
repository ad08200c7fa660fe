package com.belrazo.binder.core;

import app.config.SdkService;
import app.sdk.impl.BinderSdkImpl;

/**
 * Hands out the one SdkService of the process. Callers reach it under several names.
 */
public class SdkProvider {
    private static volatile SdkService sdkService;
    private static volatile String userAgent;

    public static SdkService getSdkService() {
        if (sdkService == null) {
            synchronized (SdkProvider.class) {
                if (sdkService == null) {
                    sdkService = new BinderSdkImpl();
                }
            }
        }
        return sdkService;
    }

    public static SdkService getInstance() {
        return getSdkService();
    }

    public static SdkService getSdk() {
        return getSdkService();
    }

    public static SdkService getService() {
        return getSdkService();
    }

    public static SdkService getDefault() {
        return getSdkService();
    }

    /**
     * The user agent the app's requests name themselves with.
     */
    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
