package com.belrazo.binder.ui.widget.indexFastScrollView.util;

/**
 * Matches a row's leading text against a fast-scroll section letter, ignoring case.
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
