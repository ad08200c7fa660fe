/*
 * Stand-in for the Tencent LBS place-search web service SDK (com.tencent.lbssearch, a vendor jar not on
 * Maven Central; the service answers only with a key, in China): the types the location picker uses.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info;
    }

    public static class AdInfo {
        public String city;
    }
}
