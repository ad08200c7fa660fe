/*
 * Autocomplete adapter that fills its place list from keyword suggestions returned by the map
 * search service. Each query is sent asynchronously; getAutocomplete returns an empty list at
 * once, and the results arrive later through the HTTP listener. The listener replaces the
 * inherited places list and sends a message to updateHandler, which then refreshes the adapter
 * through notifyDataSetChanged.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Filterable;

import com.belrazo.binder.core.adapter.FilterArrayAdapter;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PlaceAutocompleteAdapter extends FilterArrayAdapter implements Filterable {

    private static final String TAG = FilterArrayAdapter.class.getSimpleName();

    private Context context;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public ArrayList<FilterArrayAdapter.PlaceItem> getAutocomplete(CharSequence constraint) {

        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.suggestion(new SuggestionParam().keyword(constraint.toString()), new
                HttpResponseListener() {
            @Override
            public void onFailure(int index, Header[] header, String failure, Throwable error) {
                Log.e(TAG, "getAutocomplete onFailure");
            }
            @Override
            public void onSuccess(int index, Header[] header, BaseObject suggestionObject) {
                // A null response leaves the current places list untouched and triggers no
                // refresh.
                if (null == suggestionObject) {
                    return;
                }
                SuggestionResultObject object = (SuggestionResultObject) suggestionObject;
                List<SuggestionResultObject.SuggestionData> list = object.data;

                ArrayList<PlaceItem> infoList = new ArrayList<>();
                // Each suggestion becomes a PlaceItem that carries its id, its title and the lat
                // and lng of its location.
                for (SuggestionResultObject.SuggestionData poi : list) {
                    PlaceItem info = new PlaceItem();
                    info.id = poi.id;
                    info.title = poi.title;
                    Location location = poi.location;
                    info.lat = location.lat;
                    info.lng = location.lng;
                    infoList.add(info);
                }
                places = infoList;
                // The refresh goes through the handler instead of being called directly from the
                // network callback, so that notifyDataSetChanged runs on the handler's looper.
                updateHandler.sendEmptyMessage(1);
            }
        });

        return new ArrayList<PlaceItem>();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of whichever
     * thread constructs the adapter.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
}
