package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the plain text the user types into the BBCode a message is sent as. Each key is a regular
 * expression and each value its replacement; callers apply them with replaceAll in this order and
 * send the typed text along as the plain text when it changed.
 */
public class BBCodeConverter {
    private static final Map<String, String> REPLACEMENTS;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        // a web address not already inside a tag becomes a link
        map.put("(?<![\\]=])\\b((?:https?://|www\\.)[^\\s\\[\\]]+)", "[url]$1[/url]");
        REPLACEMENTS = Collections.unmodifiableMap(map);
    }

    public static Map<String, String> getReplacements() {
        return REPLACEMENTS;
    }
}
