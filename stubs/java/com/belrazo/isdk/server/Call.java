package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native core (stubs/README.md): one request as the core receives it
 * (README, "The core protocol") and the client that sent it.
 */
final class Call {
    /** An error reply: the status ERROR with the code the app's screens check. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Client client;
    final JSONObject json;
    final String type;
    final String requestId;
    final JSONObject params;
    /** Set by a handler whose reply must come after the updates it causes (through onResponse). */
    boolean later;
    /** Set by a long request whose answers all come as updates through onResponse. */
    boolean pending;

    Call(Client client, JSONObject json, String requestId) {
        this.client = client;
        this.json = json;
        this.type = json.optString("type");
        String id = json.optString("request_id", null);
        this.requestId = id == null || id.isEmpty() ? requestId : id;
        JSONObject p = json.optJSONObject("params");
        this.params = p == null ? new JSONObject() : p;
    }

    String objectId() {
        String id = json.optString("object_id", null);
        return id == null || id.isEmpty() || "null".equals(id) ? null : id;
    }

    String itemId() {
        String id = json.optString("item_id", null);
        return id == null || id.isEmpty() || "null".equals(id) ? null : id;
    }

    boolean isLong() {
        return json.optBoolean("long_request");
    }

    String str(String name) {
        Object v = params.opt(name);
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    /** The first of the names that the request carries. */
    String any(String... names) {
        for (String n : names) {
            String v = str(n);
            if (v != null) return v;
        }
        return null;
    }

    boolean has(String name) {
        return params.has(name);
    }

    boolean flag(String name) {
        return params.optBoolean(name);
    }

    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        Object v = params.opt(name);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        } else if (v instanceof String && ((String) v).startsWith("[")) {
            try {
                JSONArray a = new JSONArray((String) v);
                for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
            } catch (Exception e) {
                throw new Fail(400, "bad list " + name);
            }
        } else if (v != null && v != JSONObject.NULL) {
            out.add(String.valueOf(v));
        }
        return out;
    }

    /** The signed-in user; requests that need one fail with 401 without it. */
    Node me() {
        Node me = client.me();
        if (me == null) throw new Fail(401, "not signed in");
        return me;
    }

    /** The object the request names (object_id, else the param), which must exist. */
    Node object(String... paramNames) {
        String id = objectId();
        if (id == null) id = any(paramNames);
        Node n = Store.get().object(id);
        if (n == null) throw new Fail(404, "no object " + id);
        return n;
    }

    /** The item the request names (item_id, else the first param given), which must exist. */
    Node item(Node object, String... paramNames) {
        String id = itemId();
        if (id == null) id = any(paramNames);
        Node n = id == null ? null : object.items.get(id);
        if (n == null) throw new Fail(404, "no item " + id);
        return n;
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }
}
