/*
 * Stand-in for the Tencent LBS place-search web service SDK (com.tencent.lbssearch, a vendor jar not on
 * Maven Central; the service answers only with a key, in China): the types the location picker uses.
 */
package com.tencent.lbssearch.object.param;

/** Keyword suggestions. */
public class SuggestionParam {
    public String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
