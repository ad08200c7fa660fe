/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
