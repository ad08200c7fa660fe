/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
