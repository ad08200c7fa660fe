/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, a vendor jar not on Maven Central;
 * it needs the device location service and a key): the types the location picker uses.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Location updates. No location service can be reached here: a registered listener is told once, on the
 * main thread, that there is no fix (error 404), unless it was removed before.
 */
public class TencentLocationManager {
    public static final int ERROR_NO_FIX = 404;

    private static TencentLocationManager instance;
    private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();
    private int coordinateType;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /** Returns 0: the request was accepted. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "location service not available");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}
