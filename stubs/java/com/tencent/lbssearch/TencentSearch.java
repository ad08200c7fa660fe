/*
 * Stand-in for the Tencent LBS place-search web service SDK (com.tencent.lbssearch, a vendor jar not on
 * Maven Central; the service answers only with a key, in China): the types the location picker uses.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;

/** The search client. No search service can be reached here: each request fails on the main thread. */
public class TencentSearch {

    public TencentSearch(Context context) {
    }

    public void search(SearchParam param, HttpResponseListener listener) {
        fail(listener);
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        fail(listener);
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        fail(listener);
    }

    private void fail(final HttpResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(503, null, "place search service not available", null);
            }
        });
    }
}
