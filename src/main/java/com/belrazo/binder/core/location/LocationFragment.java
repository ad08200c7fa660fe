/*
 * Hosts a place picker whose map work is done by a BinderPresenterView, fetched in onCreate from
 * BinderSdkManager's state handler. The fragment forwards its lifecycle and activity results to
 * that service and acts as its view through the ContactsModel callbacks. The service reports
 * progress, nearby places, search results and the picked place, which the fragment shows in a text
 * line and a list; taps on the list, the search field and the two buttons go back to the service.
 * Send asks the service to save a snapshot; the service then calls onSnapshotSaved and complete,
 * and complete finishes the activity with the place and file paths. With no service, every forward
 * is skipped and the place line says the location is unavailable.
 */
package com.belrazo.binder.core.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.adapter.FilterArrayAdapter;
import com.belrazo.binder.mvp.location.ContactItem;
import com.belrazo.binder.mvp.location.ContactList;
import com.belrazo.binder.mvp.location.ContactsModel;
import com.belrazo.binder.n.contract.BinderPresenterView;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.FileStoreHolder;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The location picker: the map of the location service the app set up (BinderSdkManager's state handler),
 * the place picked on it, nearby places and a place search. Send saves the map's snapshot and hands it back
 * with the place (ActivityResultHelper's location extras). Without a location service there is no map and
 * nothing to send.
 */
public class LocationFragment extends ContactItem implements ContactsModel, View.OnClickListener {

    /**
     * Null when the app set up no state handler or the handler has no file store; every use is
     * guarded.
     */
    private BinderPresenterView service;
    private View root;
    private AutoCompleteTextView searchView;
    private TextView placeView;
    private View sendButton;
    private View progressView;
    private ArrayAdapter<String> placesAdapter;
    /**
     * Kept index-aligned with placesAdapter's rows, so a tapped row's position picks the matching
     * place.
     */
    private final List<ContactList> places = new ArrayList<>();
    /**
     * The place picked most recently; complete requires it.
     */
    private ContactList place;
    /**
     * Set by onSnapshotSaved; complete does nothing until it is set.
     */
    private String snapshotPath;
    private String thumbnailPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileStoreHolder holder = BinderSdkManager.getInstance().getStateHandler();
        service = holder != null ? holder.getFileStore() : null;
        if (service != null) {
            // The view is attached before the service's own onCreate runs with the saved state.
            service.attachView(this);
            service.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_location, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (AutoCompleteTextView) view.findViewById(R.id.et_location_search);
        placeView = (TextView) view.findViewById(R.id.tv_location_place);
        progressView = view.findViewById(R.id.pb_location);
        sendButton = view.findViewById(R.id.btn_location_send);
        sendButton.setOnClickListener(this);
        // Stays disabled until a place is picked.
        sendButton.setEnabled(false);
        view.findViewById(R.id.btn_location_mine).setOnClickListener(this);
        ListView placesView = (ListView) view.findViewById(R.id.lv_location_places);
        placesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        placesView.setAdapter(placesAdapter);
        placesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (service != null) {
                    // The service is told to skip its next camera move before it moves the map to
                    // the row's place. The place is then shown directly, as a pick that came
                    // neither from a search nor from the device location.
                    service.skipNextCameraMove();
                    service.moveToPlace(places.get(position));
                }
                updatePlace(places.get(position), false, false);
            }
        });
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (service != null) {
                    // Only the position goes to the service, which owns the suggestions adapter it
                    // set through setAdapter.
                    service.selectItem(position);
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard's search action with non-empty text. Returning true
                // consumes the action; otherwise the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && service != null && v.getText().length() > 0) {
                    service.searchPlaces(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        if (service != null) {
            // Lets the service set up its map in the inflated view. Without a service, the place
            // line shows the unavailable text and Send stays disabled.
            service.onViewCreated(this, view, savedInstanceState);
        } else {
            placeView.setText(R.string.chat2_location_unavailable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (service != null) {
            service.onResume(this);
        }
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            // Forwarded before the fragment's own teardown.
            service.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (service != null) {
            service.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (service == null) {
            return;
        }
        if (v.getId() == R.id.btn_location_send) {
            // the service saves the map's snapshot, then calls onSnapshotSaved and complete
            service.saveSnapshot();
        } else if (v.getId() == R.id.btn_location_mine) {
            // back to the device's own position
            service.moveToCurrentLocation();
        }
    }

    @Override
    public View findViewById(int id) {
        // Lets the service find views in this fragment's layout; returns null until onCreateView
        // has inflated it.
        return root != null ? root.findViewById(id) : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only the autocomplete adapter is accepted, since the search field needs a Filterable
        // one; any other ListAdapter is ignored.
        if (adapter instanceof FilterArrayAdapter) {
            searchView.setAdapter((FilterArrayAdapter) adapter);
        }
    }

    @Override
    public void setMapLoaded(boolean loaded) {
        // A loaded map alone does not enable Send: with loaded true and no place picked, the
        // button stays disabled.
        sendButton.setEnabled(loaded && place != null);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void updatePlace(ContactList place, boolean search, boolean fromDeviceLocation) {
        this.place = place;
        // Shows the name, or the address when the name is null or empty.
        placeView.setText(!TextUtils.isEmpty(place.getName()) ? place.getName() : place.getAddress());
        // Enables Send whether or not the map has reported that it loaded.
        sendButton.setEnabled(true);
    }

    @Override
    public void showNearbyPlaces(List<ContactList> places) {
        showPlaces(places);
    }

    @Override
    public void clearNearbyPlaces() {
        showPlaces(new ArrayList<ContactList>());
    }

    @Override
    public void showSearchResults(List<ContactList> places) {
        showPlaces(places);
    }

    private void showPlaces(List<ContactList> list) {
        // The place list and the adapter rows are both rebuilt from the same list in the same
        // order, so their positions match.
        places.clear();
        places.addAll(list);
        placesAdapter.clear();
        for (ContactList item : list) {
            // Here only a null name falls back to the address; an empty name gives an empty row.
            placesAdapter.add(item.getName() != null ? item.getName() : item.getAddress());
        }
        placesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSnapshotSaved(String path, String thumbnailPath) {
        this.snapshotPath = path;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void complete() {
        // Needs both a saved snapshot and a picked place; otherwise it returns without finishing,
        // and a later call can still succeed.
        if (snapshotPath == null || place == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_PATH, snapshotPath);
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_THUMBNAIL, thumbnailPath);
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_NAME, place.getName());
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_ADDRESS, place.getAddress());
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_LATITUDE, place.getLatitude());
        data.putExtra(ActivityResultHelper.EXTRA_LOCATION_LONGITUDE, place.getLongitude());
        // Hands the data back to whoever started the activity, with RESULT_OK.
        NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
    }
}
