/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, a vendor jar not on Maven Central;
 * it needs the device location service and a key): the types the location picker uses.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error is 0 for a fix; otherwise reason tells why there is none. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
