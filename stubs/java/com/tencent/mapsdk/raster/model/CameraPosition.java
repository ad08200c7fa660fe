/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.mapsdk.raster.model;

public class CameraPosition {
    private final LatLng target;
    private final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public static class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
