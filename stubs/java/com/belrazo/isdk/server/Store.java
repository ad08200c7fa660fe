package com.belrazo.isdk.server;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): the in-memory store. It starts
 * empty and lives as long as the process, unless the system property belrazo.core.store names a file:
 * then it is read from that file at start and written back after each request, so a second run of the
 * app finds the accounts and binders of the first. Every change is told to the listener (the server,
 * which pushes it to the subscriptions that watch that object and kind).
 */
final class Store {
    /** Properties a property read or a list reply never gives out. */
    static final Set<String> SECRET = new HashSet<>(Arrays.asList("password", "verification_code", "token"));

    interface Listener {
        void changed(Node object, String kind, String itemId, String operation);
    }

    private static final Store INSTANCE = new Store();

    private final Map<String, Node> objects = new LinkedHashMap<>();
    private final Map<String, Long> sequences = new LinkedHashMap<>();
    /** Signed-in user and local-database password per core data folder (what the core keeps on the device). */
    final Map<String, String[]> sessions = new LinkedHashMap<>();
    private final File file;
    private Listener listener;

    private Store() {
        String path = System.getProperty("belrazo.core.store");
        file = path == null || path.isEmpty() ? null : new File(path);
        if (file != null && file.isFile()) load();
    }

    static Store get() {
        return INSTANCE;
    }

    private static JSONObject save(Node n) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", n.id).put("kind", n.kind).put("props", n.props);
        JSONArray items = new JSONArray();
        for (Node i : n.items.values()) items.put(save(i));
        o.put("items", items);
        return o;
    }

    private static Node load(JSONObject o, Node parent) throws Exception {
        Node n = new Node(o.getString("id"), o.getString("kind"), parent);
        JSONObject props = o.getJSONObject("props");
        for (java.util.Iterator<String> it = props.keys(); it.hasNext(); ) {
            String k = it.next();
            n.props.put(k, props.get(k));
        }
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            Node item = load(items.getJSONObject(i), n);
            n.items.put(item.id, item);
        }
        return n;
    }

    /** Writes the store to its file, if it has one. */
    synchronized void save() {
        if (file == null) return;
        try {
            JSONArray all = new JSONArray();
            for (Node n : objects.values()) all.put(save(n));
            JSONObject root = new JSONObject();
            root.put("objects", all).put("sequences", new JSONObject(sequences));
            JSONObject s = new JSONObject();
            for (Map.Entry<String, String[]> e : sessions.entrySet()) s.put(e.getKey(), new JSONArray(e.getValue()));
            root.put("sessions", s);
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(Server.TAG, "cannot save the store to " + file, e);
        }
    }

    private void load() {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray all = root.getJSONArray("objects");
            for (int i = 0; i < all.length(); i++) {
                Node n = load(all.getJSONObject(i), null);
                objects.put(n.id, n);
            }
            JSONObject seq = root.getJSONObject("sequences");
            for (java.util.Iterator<String> it = seq.keys(); it.hasNext(); ) {
                String k = it.next();
                sequences.put(k, seq.getLong(k));
            }
            JSONObject s = root.optJSONObject("sessions");
            if (s != null) {
                for (java.util.Iterator<String> it = s.keys(); it.hasNext(); ) {
                    String k = it.next();
                    JSONArray a = s.getJSONArray(k);
                    sessions.put(k, new String[] {a.getString(0), a.getString(1)});
                }
            }
        } catch (Exception e) {
            Log.w(Server.TAG, "cannot read the store from " + file, e);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A new top-level object; ids start with the kind's letter (U user, B binder, T team, O org). */
    synchronized Node create(String kind) {
        String id = Character.toUpperCase(kind.charAt(0))
                + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        Node n = new Node(id, kind, null);
        long now = System.currentTimeMillis();
        n.set("created_time", now).set("updated_time", now);
        objects.put(id, n);
        return n;
    }

    synchronized Node object(String id) {
        return id == null ? null : objects.get(id);
    }

    synchronized List<Node> objects(String kind) {
        List<Node> list = new ArrayList<>();
        for (Node n : objects.values()) {
            if (n.kind.equals(kind)) list.add(n);
        }
        return list;
    }

    /** An item of the object; the ids of a binder's items are its sequence numbers. */
    synchronized Node item(String objectId, String itemId) {
        Node o = object(objectId);
        return o == null || itemId == null ? null : o.items.get(itemId);
    }

    /** Adds an item of the kind to the object and tells the subscriptions (ADD). */
    Node add(Node object, String kind, Object... props) {
        return addAs(object, null, kind, props);
    }

    /** Keeps the id of the object's next item for an item added later under it (addAs: an upload's feed). */
    synchronized String reserve(Node object) {
        long seq = sequences.getOrDefault(object.id, 0L) + 1;
        sequences.put(object.id, seq);
        return String.valueOf(seq);
    }

    /** As add, under a reserved id (or the next one when null); its sequence is that of when it is added. */
    Node addAs(Node object, String id, String kind, Object... props) {
        Node n;
        synchronized (this) {
            long seq = sequences.getOrDefault(object.id, 0L) + 1;
            sequences.put(object.id, seq);
            n = new Node(id != null ? id : String.valueOf(seq), kind, object);
            long now = System.currentTimeMillis();
            n.set("sequence", seq).set("created_time", now).set("updated_time", now);
            for (int i = 0; i + 1 < props.length; i += 2) {
                n.set((String) props[i], props[i + 1]);
            }
            object.items.put(n.id, n);
            object.set("updated_time", now);
        }
        changed(object, kind, n.id, "ADD");
        return n;
    }

    /** Tells the subscriptions that the node changed (UPDATE); an object changes as kind "object". */
    void touch(Node n) {
        n.set("updated_time", System.currentTimeMillis());
        if (n.parent == null) {
            changed(n, "object", n.id, "UPDATE");
        } else {
            changed(n.parent, n.kind, n.id, "UPDATE");
        }
    }

    void remove(Node n) {
        synchronized (this) {
            if (n.parent == null) {
                objects.remove(n.id);
            } else {
                n.parent.items.remove(n.id);
            }
        }
        if (n.parent == null) {
            changed(n, "object", n.id, "DELETE");
        } else {
            changed(n.parent, n.kind, n.id, "DELETE");
        }
    }

    private void changed(Node object, String kind, String itemId, String operation) {
        if (listener != null) listener.changed(object, kind, itemId, operation);
    }
}
