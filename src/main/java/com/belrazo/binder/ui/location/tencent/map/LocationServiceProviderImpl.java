/*
 * Runs a map-based place picker and reports the chosen place to an attached ContactsModel view.
 * onCreate stores the context and onViewCreated inflates the map; initMap then wires camera and
 * load listeners and starts periodic device-location updates. Device fixes, finished camera moves
 * and selected autocomplete items all write one shared place object and push it through
 * notifyPlaceChanged. Each finished move also starts a nearby search round, in which a background
 * task blocks while the handler fires one search per keyword. The last response of a round wakes
 * the task and shows the sorted results. The flags followCamera, locationPending and pendingMoves
 * decide, for each finished move, whether the place follows the camera and whether it is
 * reverse-geocoded.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.adapter.FilterArrayAdapter;
import com.belrazo.binder.n.contract.BinderPresenterView;
import com.belrazo.binder.mvp.location.ContactItem;
import com.belrazo.binder.mvp.location.ContactList;
import com.belrazo.binder.mvp.location.ContactsModel;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.Header;

/**
 * Location service provider backed by the Tencent map, location and search services.
 */
public class LocationServiceProviderImpl
        implements BinderPresenterView, View.OnClickListener, TencentMap.OnMapCameraChangeListener, TencentLocationListener {
    private final static String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Only index 1 is read (by requestLevel), so startLocation asks for request level 1.
     */
    private static final int[] REQUEST_LEVELS = {0, 1, 3, 4};
    /**
     * Receives every UI update; each use checks it for null, so updates made before attachView are
     * dropped.
     */
    private ContactsModel view;
    private Fragment fragment;
    private Context context;
    /**
     * Created at the end of initMap; onResume hands it to the view, reverseGeocode passes it the
     * city, and selectItem reads suggestions from it by position.
     */
    public FilterArrayAdapter adapter;
    private TencentMap map = null;
    private TencentLocationManager locationManager;
    private MapView mapView;
    /**
     * Decoded in initMap and recycled in onDestroy; markBitmap marks the device fix and pinBitmap
     * marks the camera target.
     */
    private Bitmap markBitmap = null;
    private Bitmap pinBitmap = null;
    private TencentLocation location;
    /**
     * Last successful device fix, null until the first one; it places the mark overlay and is the
     * origin for nearby-result distances.
     */
    private LatLng currentLatLng = null;
    // Indicates whether camera moves update the selected place's coordinates
    public boolean followCamera = true;
    // Set while the map moves to the device location; triggers an address lookup
    private boolean locationPending = false;
    /**
     * The one selected place shared by the camera, location, suggestion and geocode callbacks;
     * notifyPlaceChanged passes this same object each time.
     */
    ContactList place = new ContactList();
    /**
     * Filled only by successful reverse geocodes and used as the region of keyword searches.
     */
    private String city = "";
    public int pendingMoves = 0;
    /**
     * Each keyword yields one nearby search request per round, and the array length is the number
     * of responses a round waits for before it completes.
     */
    private String[] categories = {
            "写字楼", "酒店", "学校", "小区", "商店", "银行"
    };
    private int requestLevel = REQUEST_LEVELS[1];

    /**
     * The latest nearby round; nearbySearch and onDestroy cancel it when it is unfinished, and
     * search callbacks compare its roundId to tell whether their round is still current.
     */
    private NearbyHttpTask nearbyTask = null;
    /**
     * Maps a round id to its cancel flag. The worker thread writes it and the search callbacks
     * read it, so every access synchronizes on the map itself.
     */
    private HashMap<Long, Boolean> threadCancelled = new HashMap<Long, Boolean>();
    /**
     * Pre-incremented by each new task, so round ids start at 1 and differ within one instance.
     */
    private long roundCounter = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * searchNearbyPlaces runs there rather than on the task's worker thread; only what == 1 is
     * handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                searchNearbyPlaces(msg);
            }
        }
    };

    private void stopLocation(TencentLocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * Cancelling with interruption wakes a task blocked in wait, which then flags its round as
     * cancelled so that late responses add no data.
     */
    public void onDestroy(ContactItem contactItem) {
        mapView.onDestroy();
        fragment = null;
        if (markBitmap != null && !markBitmap.isRecycled()) {
            markBitmap.recycle();
        }
        if (pinBitmap != null && !pinBitmap.isRecycled()) {
            pinBitmap.recycle();
        }

        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
    }

    public void onResume(ContactItem contactItem) {
        mapView.onResume();
        // Resetting the count keeps skips announced before the pause from swallowing later user
        // moves.
        pendingMoves = 0;
        if(view!=null){
            if (adapter!=null){
                // The adapter is handed over again on each resume, provided both the view and the
                // adapter exist.
                view.setAdapter(adapter);
            }

        }
    }

    public void hideLoading() {
        if (view!=null){
            view.hideProgress();
        }

    }

    /**
     * Called by startLocation, nearbySearch and searchPlaces; hideLoading is called from the
     * nearby task's onPostExecute and from both keyword-search callbacks.
     */
    public void showLoading() {
        if (view!=null){
            view.showProgress();
        }

    }
    @Override
    public void onActivityResult(ContactItem contactItem, int i, int i1, Intent intent) {

    }

    /**
     * The fragment must be a ContactItem, or the cast throws ClassCastException.
     */
    @Override
    public void onResume(Fragment fragment) {
        onResume((ContactItem) fragment);

    }

    @Override
    public void onPause(ContactItem contactItem) {
        mapView.onPause();
        // Removes this object as a location listener, so periodic fixes stop while paused.
        stopLocation(this);
    }

    /**
     * One nearby round: the worker thread posts the coordinates to the handler and then blocks on
     * the task's own monitor until the round's last search response calls notify, or until
     * cancel(true) interrupts it.
     */
    class NearbyHttpTask extends AsyncTask<Double, Integer, ArrayList<ContactList>> {
        /**
         * Assigned on the thread that constructs the task, before execute, so the id is fixed
         * before doInBackground reads it.
         */
        private final long roundId = ++roundCounter;

        /**
         * The context argument is accepted and ignored.
         */
        NearbyHttpTask(Context context) {
        }

        @Override
        protected ArrayList<ContactList> doInBackground(Double... params) {
            Log.d(TAG, "NearbyHttpTask doInBackground");
            // params[0] is the latitude and params[1] the longitude, both narrowed to float for
            // the search API.
            Location location = new Location().lat(params[0].floatValue()).lng(params[1].floatValue());
            // The flag is keyed by the round id and written before the message is posted, so
            // that search callbacks for this round can look it up.
            synchronized (threadCancelled) {
                threadCancelled.put(roundId, false);
            }
            Message msg = new Message();
            msg.obj = location;
            msg.what = 1;
            Bundle b = new Bundle();
            // The round id travels with the message so that every response in the round can find
            // the cancel flag of the task that started it.
            b.putLong("threadId", roundId);
            msg.setData(b);
            handler.sendMessage(msg);

            synchronized (this) {
                try {
                    // The search callbacks synchronize on this same task object before calling
                    // notify; wait releases the monitor so that they can acquire it.
                    wait();
                } catch (InterruptedException e) {
                    Log.w(LocationServiceProviderImpl.TAG, "InterruptedException NearbyHttpTask cancel");
                    // After an interrupt the flag for this round is set to true, so its remaining
                    // responses are counted but their places are discarded.
                    synchronized (threadCancelled) {
                        threadCancelled.remove(roundId);
                        threadCancelled.put(roundId, true);
                    }
                }
            }
            // Results reach the view through showNearbyResults in the callbacks; the task returns
            // null and its onPostExecute only hides the loading indicator.
            return null;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled round does not
            // hide the loading indicator itself.
            super.onCancelled();
            Log.d(TAG, "NearbyHttpTask onCancelled");
        }

        @Override
        protected void onPreExecute() {
            // doInBackground方法执行之前的预处理，用于执行一些界面上的初始化操作，跑在UI线程
        }

        /**
         * Runs on the UI thread once wait returned without an interrupt.
         */
        @Override
        protected void onPostExecute(ArrayList<ContactList> results) {
            hideLoading();
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }
    }

    /**
     * Redraws on every camera step: clearing all overlays first keeps a single pin, which moves
     * with the camera center, next to the device mark.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        map.clearAllOverlays();
        if(currentLatLng!=null && markBitmap!=null){
            map.addMarker(new MarkerOptions().position(currentLatLng)
                    .icon(new BitmapDescriptor(markBitmap)));
        }
        LatLng latLng = new LatLng(cameraPosition.getTarget().getLatitude(),
                cameraPosition.getTarget().getLongitude());
        if(pinBitmap!=null){
            map.addMarker(new MarkerOptions().position(latLng)
                    .icon(new BitmapDescriptor(pinBitmap)));
        }

    }

    /**
     * Draws the same overlays as onCameraChange, then decides whether the settled camera target
     * updates the place, triggers a geocode and starts a nearby search.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChangeFinish");
        map.clearAllOverlays();
        if(currentLatLng!=null && markBitmap!=null){
            map.addMarker(new MarkerOptions().position(currentLatLng)
                    .icon(new BitmapDescriptor(markBitmap)));
        }
        LatLng latLng = new LatLng(cameraPosition.getTarget().getLatitude(),
                cameraPosition.getTarget().getLongitude());
        if(pinBitmap!=null){
            map.addMarker(new MarkerOptions().position(latLng)
                    .icon(new BitmapDescriptor(pinBitmap)));
        }

        // pendingMoves counts camera moves announced by skipNextCameraMove. Each counted move skips the
        // place update, the reverse geocode and the nearby search, then lets later moves follow
        // the camera again. onResume resets the count to 0.
        if (pendingMoves > 0) {
            pendingMoves--;
            followCamera = true;
            return;
        }
        final double lat = cameraPosition.getTarget().getLatitude();
        final double lng = cameraPosition.getTarget().getLongitude();
        // followCamera is false when the move came from the device location, a selected suggestion
        // or moveToCurrentLocation. The place then keeps the coordinates set by that caller.
        if (followCamera) {
            place.setLatitude(lat);
            place.setLongitude(lng);
            notifyPlaceChanged(true);
        }

        // A geocode runs if the place follows the camera, or if the move came from the device
        // location. After a fix, followCamera is false and locationPending is true, so the
        // coordinates from the fix stay and only the address and city come from here. After
        // selectItem, both flags can be false and no geocode runs here.
        if (locationPending || followCamera) {
            // Reverse-geocode address
            Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat((float)lat).lng((float)lng));
            TencentSearch tencentSearch = new TencentSearch(context);
            tencentSearch.geo2address(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                    if (baseObject != null) {
                        Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                        Geo2AddressResultObject.ReverseAddressResult result = obj.result;
                        if (result != null) {
                            place.setAddress(result.address);
                            // The place gets the geocoded address and loses any earlier name.
                            place.setName("");
                            notifyPlaceChanged(false);
                            city = obj.result.ad_info.city;
                            // locationPending drops only after a usable result or a failure, so a
                            // null result leaves it set for the next finished move.
                            locationPending = false;
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e(TAG, s == null ? "" : s);
                    locationPending = false;
                }
            });
        }
        // Reset after each finished move, so the next user drag follows the camera again; the
        // nearby search runs on every move not consumed by pendingMoves.
        followCamera = true;
        nearbySearch(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Only error 0 is handled; other codes are ignored. Each fix re-centers the map with
     * followCamera off and locationPending on, writes the fix and its address into the place with
     * search set to true, and then looks up the city.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Log.d(TAG, "onLocationChanged");
        if(error== 0){
            location = tencentLocation;
            mapView.invalidate();
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (location != null) {
                followCamera = false;
                // Scroll to current position
                locationPending = true;
                map.animateTo(currentLatLng);
            }
            place.setLatitude(tencentLocation.getLatitude());
            place.setLongitude(tencentLocation.getLongitude());
            place.setAddress(tencentLocation.getAddress());
            notifyPlaceChanged(true);

            // This lookup sets only the city and the adapter's city and leaves the place
            // untouched.
            reverseGeocode(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        Log.d(TAG, "onStatusUpdate");
    }

    @Override
    public void saveSnapshot() {
        // The screenshot arrives in a callback. The full image and a thumbnail are both written to
        // the cache directory, and their paths are reported before complete is signalled.
        map.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.d(TAG, "Tencent Map onMapScreenShot");
                String folder = context.getCacheDir().getPath();
                // The millisecond timestamp gives each snapshot its own file name.
                final String shortFileName = "Location_" + String.valueOf(System.currentTimeMillis());
                File imgFile = new File(folder, shortFileName + ".png");
                BitmapUtils.saveBitmap(bitmap, imgFile, 100);
                String thumb = BitmapUtils.saveThumbnail(folder, bitmap);
                if (view != null) {
                    view.onSnapshotSaved(imgFile.getPath(), thumb);
                    view.complete();
                }
            }
        });
    }

    /**
     * Clears the view's current list and starts a new round. With two quick moves, round 1 is
     * cancelled and flagged true while round 2 gets id 2, and only round 2's results reach the
     * view.
     */
    private void nearbySearch(final double lat, final double lng) {
        Log.d(TAG, "nearbySearch");
        if (view != null) {
            view.clearNearbyPlaces();
        }
        showLoading();

        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }

        nearbyTask = new NearbyHttpTask(context);
        nearbyTask.execute(lat, lng);
    }

    @Override
    public void onDestroy(Fragment fragment) {
        onDestroy((ContactItem) fragment);

    }

    /**
     * Does nothing before the map exists or before the first successful fix. Otherwise it sets the
     * same flags as onLocationChanged, so the resulting finished move keeps the place coordinates
     * and geocodes the address.
     */
    @Override
    public void moveToCurrentLocation() {
        if(map!=null){
            if(currentLatLng!=null){
                followCamera = false;
                // Scroll to current position
                locationPending = true;
                map.animateTo(currentLatLng);
            }

        }
    }

    @Override
    public void attachView(ContactsModel view) {
        this.view = view;
    }

    /**
     * Must run before onViewCreated, because initMap and every search read the context stored
     * here.
     */
    @Override
    public void onCreate(ContactItem contactsFragment, Bundle bundle) {
        fragment = contactsFragment;
        context = contactsFragment.getActivity();
    }

    @Override
    public void onViewCreated(ContactItem fragment, View view, Bundle savedInstanceState) {
        // The map layout is inflated into the stub at view creation, and initMap needs the
        // inflated view.
        ViewStub mapStub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        mapStub.setLayoutResource(R.layout.layout_map_view);
        View mapView = mapStub.inflate();
        initMap(mapView);
    }

    /**
     * Each call makes one later finished camera move skip the place update, geocode and nearby
     * search. It also stops the place from following the camera in the meantime.
     */
    @Override
    public void skipNextCameraMove(){
        pendingMoves++;
        followCamera = false;
    }


    @Override
    public void selectItem(int position) {
        // This stops the animateTo in moveToPlace from replacing the selected coordinates with
        // the camera target. The later geocode replaces only the address and keeps the
        // suggestion's name.
        followCamera = false;
        // The suggestion's title serves as both the name and an interim address until the geocode
        // below replaces the address.
        FilterArrayAdapter.PlaceItem item = adapter.getItem(position);
        Log.i(TAG, "Autocomplete item selected: " + item.title);

        place.setName(item.title);
        place.setLatitude(item.lat);
        place.setLongitude(item.lng);
        place.setAddress(item.title);
        // moveToPlace only starts the animation; the finished move arrives later with followCamera
        // false, so the place keeps these coordinates.
        moveToPlace(place);
        notifyPlaceChanged(false);
        // Reverse-geocode address
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat((float) item.lat).lng((float) item.lng));
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    Geo2AddressResultObject.ReverseAddressResult result = obj.result;
                    if (result != null) {
                        place.setAddress(result.address);
                        notifyPlaceChanged(false);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, s);
            }
        });
    }

    /**
     * Requires the context from onCreate. Zoom 15 and coordinate type 1 are set before location
     * updates start. The adapter is created last, which is why reverseGeocode checks it for null.
     */
    private void initMap(View mapView) {
        Log.d(TAG, "initMap");
        this.mapView = (MapView)mapView.findViewById(R.id.mx_qq_map);
        markBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
        pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_pin);
        map = this.mapView.getMap();
        map.setOnMapCameraChangeListener(this);
        map.setZoom(15);
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);
        map.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded");
                if(view!=null){
                    // Lets the view know the map is ready, which is separate from any location
                    // fix.
                    view.setMapLoaded(true);
                }
            }
        });
        startLocation(this);
        adapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public void onStop(ContactItem item) {
        mapView.onStop();
    }

    /**
     * Requests repeating fixes every 5 * 60 * 1000 = 300000 ms. The loading indicator is shown
     * even when the listener is null and no request is made; the result code is only logged.
     */
    private void startLocation(TencentLocationListener listener) {
        showLoading();
        Log.d(TAG, "startLocation");
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5 * 60 * 1000);
        request.setRequestLevel(this.requestLevel);
        if (listener != null) {
            int result = locationManager.requestLocationUpdates(request, listener);
            Log.d(TAG, "startLocation resultCode:" + result);
        }
    }

    /**
     * Used after device fixes to keep the city current for keyword searches and autocomplete.
     */
    private void reverseGeocode(double lat, double lng) {
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat((float) lat).lng((float) lng));
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    Geo2AddressResultObject.ReverseAddressResult result = obj.result;
                    if (result != null) {
                        city = obj.result.ad_info.city;
                        if(adapter!=null){
                            adapter.setCity(city);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, s);
            }
        });
    }

    /**
     * Runs on the handler's thread and sends one search per keyword, with a radius of 1000 around
     * the point and page 1 of size 10, so a round yields at most 60 places. All callbacks of the
     * round share results and responses. For example, with 5 successes and 1 failure, the sixth
     * response completes the round.
     */
    private void searchNearbyPlaces(Message msg) {
        final long threadId = msg.getData().getLong("threadId");
        final ArrayList<ContactList> results = new ArrayList<ContactList>();
        final ArrayList<String> responses = new ArrayList<String>();
        results.clear();
        responses.clear();
        Location location = (Location) msg.obj;
        for (int i = 0; i < categories.length; i++) {
            // Search nearby places
            SearchParam.Nearby nearby = new SearchParam.Nearby().point(location).r(1000);
            SearchParam param = new SearchParam().keyword(categories[i]).boundary(nearby).page_index(1).page_size(10);
            TencentSearch tencentSearch = new TencentSearch(context);

            tencentSearch.search(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                    Log.d(TAG, "nearbySearch onSuccess {} ", responses.size());
                    // This reads the flag recorded for the round that sent this message.
                    Boolean cancelled;
                    synchronized (threadCancelled) {
                        // The flag comes from the round id carried in the message, not from the
                        // current task.
                        cancelled = threadCancelled.get(threadId);
                    }

                    // Places are added only while the round is not cancelled, but the response is
                    // counted either way so that the round can still complete.
                    if (baseObject != null && !cancelled) { // 没有被取消，获得成功时
                        SearchResultObject obj = (SearchResultObject) baseObject;
                        List<SearchResultObject.SearchResultData> list = obj.data;
                        if (list != null) {
                            for (SearchResultObject.SearchResultData item : list) {
                                ContactList entity = new ContactList();
                                entity.setName(item.title);
                                entity.setAddress(item.address);
                                entity.setLatitude(item.location.lat);
                                entity.setLongitude(item.location.lng);

                                LatLng latLng = new LatLng(item.location.lat, item.location.lng);
                                // A distance is set only once a device fix exists; sorting below
                                // uses ContactList's natural order.
                                if (currentLatLng != null) {
                                    entity.setDistance(mapView.getProjection().distanceBetween(currentLatLng, latLng));
                                }
                                results.add(entity);

                            }
                        }
                    }

                    responses.add("onSuccess");
                    if (responses.size() >= categories.length) { // when all responses apply, show and notify as a group
                        Collections.sort(results);
                        // The round's flag entry is removed once all its responses are in, so the
                        // map does not keep finished rounds.
                        synchronized (threadCancelled) {
                            threadCancelled.remove(threadId);
                        }
                        // Only the round that is still current wakes the waiting task and shows
                        // results; a round replaced by a newer task shows nothing.
                        if (nearbyTask != null && nearbyTask.roundId == threadId) {
                            // notify must hold the monitor that doInBackground waits on, which is
                            // the task object itself.
                            synchronized (nearbyTask) {
                                nearbyTask.notify();
                                showNearbyResults(results);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Failures count toward completion just like successes, so one failed keyword
                    // does not leave the round pending.
                    responses.add("onFailure");
                    Log.e(TAG, "nearbySearch onFailure");
                    if (responses.size() >= categories.length) { // when all responses apply, show and notify as a group
                        Collections.sort(results);
                        synchronized (threadCancelled) {
                            threadCancelled.remove(threadId);
                        }
                        if (nearbyTask != null && nearbyTask.roundId == threadId) {
                            synchronized (nearbyTask) {
                                nearbyTask.notify();
                                showNearbyResults(results);
                            }
                        }
                    }
                    if (s != null) {
                        Log.e(TAG, s);
                    }
                }
            });
        }
    }

    /**
     * A null list is ignored; an empty list is still shown.
     */
    public void showNearbyResults(final ArrayList<ContactList> results) {
        if (results == null) {
            return;
        }
        if (view != null) {
            view.showNearbyPlaces(results);
        }
    }


    @Override
    public void moveToPlace(ContactList result){
        if (result != null) {
            // The resulting finished camera move is handled by onCameraChangeFinish according to
            // followCamera and pendingMoves.
            map.animateTo(new LatLng(result.getLatitude(), result.getLongitude()));
        }
    }

    @Override
    public void searchPlaces(String keyword){
        showLoading();
        Location location = new Location().lat((float) place.getLatitude()).lng((float) place.getLongitude());
        // The keyword search is limited to the current city with automatic widening. The city
        // stays empty until a reverse geocode succeeds. The loading indicator is hidden when a
        // result list arrives or the search fails.
        SearchParam.Region region = new SearchParam.Region().poi(city).autoExtend(true);
        SearchParam param = new SearchParam().keyword(keyword).boundary(region).page_index(1).page_size(20);
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.search(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                // An empty list is still sent when no data comes back, so the view replaces any
                // earlier results; entries get no distance.
                final ArrayList<ContactList> results = new ArrayList<ContactList>();
                if (baseObject != null) {
                    SearchResultObject obj = (SearchResultObject) baseObject;
                    List<SearchResultObject.SearchResultData> list = obj.data;
                    if (list != null) {
                        for (SearchResultObject.SearchResultData item : list) {
                            ContactList entity = new ContactList();
                            entity.setName(item.title);
                            entity.setAddress(item.address);
                            entity.setLatitude(item.location.lat);
                            entity.setLongitude(item.location.lng);

                            results.add(entity);
                        }
                    }
                }
                // fill list view
                if(view!=null){
                    view.showSearchResults(results);
                }
                hideLoading();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoading();
                if (s == null) {
                    return;
                }
                Log.e(TAG, s);
            }
        });
    }

    /**
     * One-shot lookup that does not need the map. It sets the context and location manager itself,
     * takes the first location callback, and then removes its listener. On success it builds a
     * place whose image path points to a downloaded static map, or to a cached fallback image.
     */
    @Override
    public void loadCurrentLocation(final Context context1, final Callback<ContactList> callback) {
        context = context1;
        locationManager = TencentLocationManager.getInstance(context1);
        locationManager.setCoordinateType(1);
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                if(error == 0 ){
                    if (callback != null) {
                        final ContactList entity = new ContactList();
                        entity.setLatitude(tencentLocation.getLatitude());
                        entity.setLongitude(tencentLocation.getLongitude());
                        entity.setAddress(tencentLocation.getAddress());
                        String url = "";
                        try {
                            // The map key comes from application meta-data; if the package lookup
                            // fails, url stays empty and the fallback image covers it.
                            String key = context.getPackageManager()
                                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                                    .metaData.getString("TencentMapSDK");
                            String format = "http://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s";
                            url = String.format(format, entity.getLatitude(), entity.getLongitude(), entity.getLatitude(), entity.getLongitude(), key);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... strings) {
                                String path = "";
                                // Downloads to a 600 by 400 file, blocking this background thread
                                // in get until the file is ready or the download fails.
                                Future<File> bitmap = Glide.with(context).load(strings[0]).downloadOnly(600, 400);
                                try {
                                    path = bitmap.get().getPath();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }finally {
                                    // Runs whether or not the download worked. The fallback cover
                                    // is written once to the cache directory and reused on later
                                    // calls.
                                    if (TextUtils.isEmpty(path)) {
                                        String folder = context.getCacheDir().getPath();
                                        File coverFile = new File(folder, "Location_Cover" + ".png");
                                        if (!coverFile.exists()) {
                                            // Load from drawable resource
                                            BitmapUtils.saveBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.location_pin_2), coverFile, 100);
                                        }
                                        path = coverFile.getPath();
                                    }
                                }
                                return path;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // Runs on the UI thread, so the callback receives the finished
                                // place there.
                                entity.setImagePath(result);
                                callback.onCompleted(entity);
                            }
                        };
                        task.execute(url);

                    }

                }else{
                    if(callback!=null){
                        callback.onError(error, reason);
                    }
                }
                // This is the anonymous listener, so only this one-shot request is removed, after
                // either branch.
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {
            }
        });
    }
    /**
     * Every place change goes through here and carries locationPending, so the view can tell a
     * place set from a device fix awaiting its geocode.
     */
    private void notifyPlaceChanged(boolean search) {
        if (view != null) {
            view.updatePlace(place, search, locationPending);
        }
    }
}
