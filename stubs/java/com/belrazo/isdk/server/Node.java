package com.belrazo.isdk.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): one stored thing. A top-level
 * object (a user, a binder, a team, an org) holds its own properties and its items (a binder's members,
 * feeds, comments, files, folders, pages, to-dos; a user's binders, contacts, tags, categories), each an
 * item Node of a kind. Entities read a property by (object id, item id, name).
 */
final class Node {
    final String id;
    final String kind;
    final Node parent;
    final JSONObject props = new JSONObject();
    final LinkedHashMap<String, Node> items = new LinkedHashMap<>();

    Node(String id, String kind, Node parent) {
        this.id = id;
        this.kind = kind;
        this.parent = parent;
    }

    Node set(String name, Object value) {
        try {
            props.put(name, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (Exception e) {
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    String str(String name) {
        Object v = props.opt(name);
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    long num(String name) {
        return props.optLong(name);
    }

    boolean flag(String name) {
        return props.optBoolean(name);
    }

    List<Node> items(String kind) {
        List<Node> list = new ArrayList<>();
        for (Node n : items.values()) {
            if (n.kind.equals(kind)) list.add(n);
        }
        return list;
    }

    /** The first item of the kind whose property equals the value. */
    Node find(String kind, String name, String value) {
        for (Node n : items.values()) {
            if (n.kind.equals(kind) && value != null && value.equals(n.str(name))) return n;
        }
        return null;
    }

    /** The item's properties with its id, as one entry of a list reply. */
    JSONObject entry() {
        JSONObject o = new JSONObject();
        try {
            for (java.util.Iterator<String> it = props.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!Store.SECRET.contains(k)) o.put(k, props.get(k));
            }
            o.put("id", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
