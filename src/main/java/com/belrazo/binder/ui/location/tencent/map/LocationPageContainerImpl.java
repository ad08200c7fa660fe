/*
 * A document page view that shows one geographic location on an embedded map instead of rendered
 * page content. The MapView is created in the constructor and added behind the other children each
 * time the view is attached; then setUpMap resolves the page from the view tag and getLocation
 * places a single pin. The coordinates come from the page's "geo_location" tag, a JSON string with
 * title, address and a location object holding lat and lng. Host lifecycle calls (restoreState,
 * onPauseView, onResumeView, onDestroyed) are forwarded to the MapView, and createSnapshot copies
 * the map's current rendering into a bitmap.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.common.pageview.pdf.NativePdfPageView;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.util.JsonParser;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends NativePdfPageView {

    private static final String TAG = LocationPageContainerImpl.class.getSimpleName();

    /**
     * Set once a pin has been added; while it is non-null, later calls to getLocation return
     * early, so re-attaching the view never adds a second pin.
     */
    private Marker marker;
    /**
     * Decoded from the location_pin drawable on the first getLocation call and reused for every
     * marker icon after that.
     */
    private Bitmap pinBitmap;

    private MapView mapView;
    private TencentMap map;

    public LocationPageContainerImpl(Context context) {
        super(context);
        initMapView();
    }

    /**
     * Only constructs the MapView here; it is sized and added as a child in onAttachedToWindow,
     * where attaching a second time is guarded by a parent check.
     */
    private void initMapView() {
        mapView = new MapView(this.getContext());


    }

    private void setUpMap() {
        if (null != mapView) {
            map = mapView.getMap();
            map.setZoom(15);
        }
        // The tag decides which page is shown: a BinderPage is used directly, a Document2 gives
        // its first page, and any other tag leaves the inherited page field as it was.
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            page = (BinderPage) tag;
        }
        else if(tag instanceof Document2) {
            page = ((Document2) tag).getFirstPage();
        }
        getLocation();

    }

    /**
     * Works through a chain of early returns (no page, no tags, empty geo_location, unparsable
     * JSON, location not a JSONObject, missing lat or lng), and only when every step succeeds does
     * it move the camera and add the pin.
     */
    private void getLocation() {
        if (this.pinBitmap == null) {
            this.pinBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.location_pin);
        }
        if (this.marker != null) {
            // The location has been shown.
            return;
        }
        if (map == null) {
            map = mapView.getMap();
        }

        if(this.page == null) {
            return;
        }

        Map<String, String> tags = this.page.getPageTags();
        if(tags == null) {
            return;
        }
        String geoLocation = tags.get("geo_location");

        if(TextUtils.isEmpty(geoLocation)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return;
        }

        // Parses into a map whose "title" and "address" values are cast to String, and whose
        // "location" value must be a nested JSONObject for a pin to be shown.
        Map<String,Object> m = JsonParser.parseJson(geoLocation);
        if(m == null) {
            Log.e(TAG, "getLocation() map null ");
            return;
        }

        String name = (String) m.get("title");
        String address = (String) m.get("address");
        Object location = m.get("location");

        if(location instanceof JSONObject) {
            double lat = 0;
            double lng = 0;
            try {
                // getDouble throws JSONException when a key is missing or not numeric; that case
                // returns without moving the camera or adding a marker.
                lat = ((JSONObject) location).getDouble("lat");
                lng = ((JSONObject) location).getDouble("lng");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            LatLng latLng = new LatLng(lat, lng);
            // The camera is centred at zoom 15 before the marker is added, so the info window
            // opens over a map that is already on the location.
            moveCameraTo(latLng);
            showLocationMarker(latLng, name, address);
        } else {
            Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
        }

    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        if(mapView != null) {
            // The map SDK's own lifecycle has to be started with the saved state, so restoring the
            // page state is also where the MapView receives onCreate.
            mapView.onCreate(savedState);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The action bar height is applied as the top and bottom margin, so the toolbars never
        // cover the map.
        int margin = (int)(this.getResources().getDimension(R.dimen.action_bar_height));
        params.setMargins(0, margin, 0, margin);
        mapView.setLayoutParams(params);
        // Index 0 puts the map beneath the other children; the parent check stops a second add
        // when the view is detached and then attached again.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }

        setUpMap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector is only fed the event so it can log, and the interception decision
        // is left to the superclass.
        if (gestureDetector.onTouchEvent(ev)) {
            Log.d(TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        if(mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if(mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Captures the map through the view drawing cache. The cache flag and background colour are
     * saved, the cache is rebuilt with a transparent background, and the bitmap is copied before
     * destroyDrawingCache frees the cache. Both settings are put back on each path, and null is
     * returned when no cache is produced or any exception is thrown.
     */
    public Bitmap createSnapshot() {
        try {
            mapView.clearFocus();
            mapView.setPressed(false);
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);

            // A cache built earlier with a non-zero background would keep that colour, so it is
            // dropped to force a rebuild with the transparent one.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();

            Bitmap cacheBitmap = mapView.getDrawingCache();
            if (cacheBitmap == null) {
                mapView.setWillNotCacheDrawing(willNotCache);
                mapView.setDrawingCacheBackgroundColor(color);
                return null;
            }

            // An independent copy is needed because the cache bitmap is released by
            // destroyDrawingCache just below.
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);

            return bitmap;
        } catch (Exception e ) {
            Log.e(TAG, "create map error=" + e.getMessage());
            return null;
        }
    }

    private void moveCameraTo(LatLng center) {
        if(map != null && center != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(center).zoom(15).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void showLocationMarker(LatLng location, String title, String snippet) {
        if(map != null && location != null) {
            // A missing title or snippet is filled in from the other one, so title "" with address
            // "Main St" shows "Main St" in both fields; when both are empty the pin is added with
            // no info window at all.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(snippet)) {
                title = snippet;
            } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(snippet)) {
                snippet = title;
            }
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(snippet)) {
                this.marker = this.map.addMarker(new MarkerOptions().position(location)
                        .icon(new BitmapDescriptor(pinBitmap)));
            } else {
                this.marker = this.map.addMarker(new MarkerOptions().title(title).snippet(snippet)
                        .position(location).icon(new BitmapDescriptor(pinBitmap)));
                if (!this.marker.isInfoWindowShown()) {
                    this.marker.showInfoWindow();
                }
            }
        }
    }
}
