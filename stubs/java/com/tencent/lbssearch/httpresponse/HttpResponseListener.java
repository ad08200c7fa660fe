/*
 * Stand-in for the Tencent LBS place-search web service SDK (com.tencent.lbssearch, a vendor jar not on
 * Maven Central; the service answers only with a key, in China): the types the location picker uses.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {
    void onSuccess(int statusCode, Header[] headers, BaseObject result);

    void onFailure(int statusCode, Header[] headers, String message, Throwable error);
}
