package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the plain text of a message from what the user typed: the BBCode tags FlexibleRichTextView
 * shows are taken out. Each key is a regular expression and each value its replacement; callers
 * apply them with replaceAll in this order, send the result as the text and the typed text as the
 * rich text when the two differ.
 */
public class BBCodeConverter {
    private static final Map<String, String> REPLACEMENTS;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("(?i)\\[/?(?:b|i|u|s|color|url|img)(?:=[^\\]]*)?\\]", "");
        REPLACEMENTS = Collections.unmodifiableMap(map);
    }

    public static Map<String, String> getReplacements() {
        return REPLACEMENTS;
    }
}
