package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Where controllers are found by the screens they serve: one object per (id, kind), e.g. a binder id and
 * "ChatController".
 */
public class ActionListenerManager {
    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new HashMap<>();

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putObject(String id, String kind, Object object) {
        objects.put(kind + ":" + id, object);
    }

    public synchronized Object getObject(String id, String kind) {
        return objects.get(kind + ":" + id);
    }

    public synchronized void removeObject(String id, String kind, Object object) {
        String key = kind + ":" + id;
        if (objects.get(key) == object) {
            objects.remove(key);
        }
    }
}
