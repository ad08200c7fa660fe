package com.belrazo.isdk.server;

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
 * empty and lives as long as the process; every change is told to the listener (the server, which pushes
 * it to the subscriptions that watch that object and kind).
 */
final class Store {
    /** Properties a property read or a list reply never gives out. */
    static final Set<String> SECRET = new HashSet<>(Arrays.asList("password", "verification_code"));

    interface Listener {
        void changed(Node object, String kind, String itemId, String operation);
    }

    private static final Store INSTANCE = new Store();

    private final Map<String, Node> objects = new LinkedHashMap<>();
    private final Map<String, Long> sequences = new LinkedHashMap<>();
    private Listener listener;

    static Store get() {
        return INSTANCE;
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
        Node n;
        synchronized (this) {
            long seq = sequences.getOrDefault(object.id, 0L) + 1;
            sequences.put(object.id, seq);
            n = new Node(String.valueOf(seq), kind, object);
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
