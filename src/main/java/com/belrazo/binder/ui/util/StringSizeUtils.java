package com.belrazo.binder.ui.util;

import java.nio.charset.StandardCharsets;

/**
 * The size of a text as the server counts it: its UTF-8 bytes.
 */
public final class StringSizeUtils {

    private StringSizeUtils() {
    }

    public static long getByteSize(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }
}
