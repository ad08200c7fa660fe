/*
 * Converts JSON text into plain Java collections. parseJson tokenizes the text, and parseObject
 * copies each key into a HashMap. Any JSONArray value goes through parseArray, which turns each
 * object element back into a map, while nested JSONObject values and scalars are stored unchanged.
 * Exceptions are caught inside each method and never reach the caller.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * Returns null for null input, for malformed text, or when the top-level value is not an
     * object, because the failed cast is caught.
     */
    public static Map<String, Object> parseJson(String jsonStr) {
        Map<String, Object> parsedMap = null;
        if (jsonStr == null) {
            return null;
        }

        Log.d(TAG, "parse STR=" + jsonStr);
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonStr);
            JSONObject jobj = (JSONObject) jsonTokener.nextValue();

            parsedMap = parseObject(jobj);

        } catch (Exception e) {
        }
        return parsedMap;
    }

    /**
     * Expects each element to be an object; the first non-object element ends the loop, and only
     * the maps built before it are returned.
     */
    private static List<Object> parseArray(JSONArray array) {
        List<Object> listObj = new ArrayList<Object>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);

                Map<String, Object> parsedMap = parseObject(json);

                listObj.add(parsedMap);
            }
        } catch (Exception e) {
        }

        return listObj;
    }

    /**
     * Key order follows HashMap, not the source text; an exception partway through returns the
     * entries copied so far.
     */
    private static Map<String, Object> parseObject(JSONObject json) {
        Map<String, Object> parsedMap = new HashMap<String, Object>();

        Iterator iterator = json.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next().toString();

                Object obj = (Object) json.get(key);
                if (obj instanceof JSONArray) {
                    List<Object> listObj = parseArray((JSONArray) obj);

                    parsedMap.put(key, listObj);
                } else {
                    parsedMap.put(key, obj);
                }
            }

        } catch (Exception e) {
        }

        return parsedMap;
    }

}
