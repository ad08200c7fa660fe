/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, a vendor jar not on Maven Central;
 * it needs the device location service and a key): the types the location picker uses.
 */
package com.tencent.map.geolocation;

/** A location fix. */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getAddress();
}
