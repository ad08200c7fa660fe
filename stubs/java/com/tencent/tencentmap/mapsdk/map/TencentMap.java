/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map of a MapView: camera, markers and listeners. Camera moves are immediate. */
public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private OnMapCameraChangeListener cameraListener;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int zoom) {
        camera = new CameraPosition(camera.getTarget(), zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** The map has nothing to load: the listener is told at once, after the current message. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void animateTo(LatLng target) {
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, camera.getZoom())));
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    /** A picture of the map view as drawn now. */
    public void getScreenShot(OnScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }
}
