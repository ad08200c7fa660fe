package com.belrazo.isdk.network;

import app.config.SdkService;

import java.util.Observable;

/**
 * The process-wide network type; BinderSdkImpl publishes it on connectivity broadcasts and observes it to tell the
 * core (setReachabilityNetworkStatus).
 */
public class NetworkObservable extends Observable {
    private static final NetworkObservable INSTANCE = new NetworkObservable();

    public static NetworkObservable getInstance() {
        return INSTANCE;
    }

    public void setNetworkType(SdkService.NetworkType type) {
        setChanged();
        notifyObservers(type);
    }
}
