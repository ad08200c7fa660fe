/*
 * Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster / com.tencent.tencentmap.mapsdk,
 * a vendor jar not on Maven Central; it draws map tiles fetched with a key, in China): the types the
 * location picker and the location page use. It keeps the camera and markers but draws no map.
 */
package com.tencent.mapsdk.raster.model;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A marker on the map; its info window shows title and snippet. */
public class Marker {
    private final MarkerOptions options;
    private final ViewGroup mapView;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, ViewGroup mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The window is a text on the map view: the title over the snippet. */
    public void showInfoWindow() {
        infoWindowShown = true;
        TextView window = new TextView(mapView.getContext());
        window.setText(TextUtils.isEmpty(options.snippet) ? options.title : options.title + "\n" + options.snippet);
        mapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
