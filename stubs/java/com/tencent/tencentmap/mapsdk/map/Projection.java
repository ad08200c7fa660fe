/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class Projection {
    private static final double EARTH_RADIUS = 6378137.0;

    /** Great-circle distance in metres. */
    public double distanceBetween(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
