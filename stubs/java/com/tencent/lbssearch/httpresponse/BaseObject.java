/*
 * Stand-in for the Tencent LBS place-search web service SDK (com.tencent.lbssearch, a vendor jar not on
 * Maven Central; the service answers only with a key, in China): the types the location picker uses.
 */
package com.tencent.lbssearch.httpresponse;

/** Base of every search result. */
public class BaseObject {
    public int status;
    public String message;
}
