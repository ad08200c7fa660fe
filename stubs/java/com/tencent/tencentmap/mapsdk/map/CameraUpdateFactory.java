/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
