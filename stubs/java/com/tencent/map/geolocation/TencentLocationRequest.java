/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, a vendor jar not on Maven Central;
 * it needs the device location service and a key): the types the location picker uses.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval;
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
