package com.belrazo.binder.mvp.location;

import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

/**
 * The location picker screen the location service drives: the map's state, the place picked,
 * nearby places and search results, and the map snapshot saved when the user is done.
 */
public interface ContactsModel {
    View findViewById(int id);

    void setAdapter(ListAdapter adapter);

    void setMapLoaded(boolean loaded);

    void showProgress();

    void hideProgress();

    void updatePlace(ContactList place, boolean search, boolean fromDeviceLocation);

    void showNearbyPlaces(List<ContactList> places);

    void clearNearbyPlaces();

    void showSearchResults(List<ContactList> places);

    void onSnapshotSaved(String path, String thumbnailPath);

    void complete();
}
