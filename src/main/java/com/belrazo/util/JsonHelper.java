package com.belrazo.util;

import com.google.gson.Gson;

/**
 * JSON text of plain Java values (lists and maps of strings).
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static String stringify(Object value) {
        return GSON.toJson(value);
    }
}
