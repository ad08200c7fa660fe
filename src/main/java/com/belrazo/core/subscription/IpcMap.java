/*
 * Builds a JSON object that holds one array of src/dst mappings, and exposes it as a string to
 * WebView JavaScript under the name that getInterfaceName returns. The root holds the same array
 * instance, so entries added later appear in get().
 */
package com.belrazo.core.subscription;

import android.webkit.JavascriptInterface;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpcMap {

    @NonNull private JSONObject root = new JSONObject();
    @NonNull private JSONArray maps = new JSONArray();

    public IpcMap() throws JSONException {
        root.put("maps", maps);
    }

    /** Adds a mapping from src to dst, with optional params. */
    public void addEntry(String src, String dst, Map<String, String> parms) throws JSONException {
        JSONObject map = new JSONObject();
        map.put("src", src);
        map.put("dst", dst);
        // Null params leave the "params" key out of the entry.
        if (parms != null) {
            map.put("params", new JSONObject(parms));
        }
        maps.put(map);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String get() {
        return root.toString();
    }

    @NonNull
    public final String getInterfaceName() {
        return "IPC_MAP";
    }
}
