package com.belrazo.isdk.server;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the native core (stubs/README.md): one core instance, made by nativeInit for
 * one MxBinderSdkCoreWrapper. It knows the signed-in user and the long requests (subscriptions) it
 * answers, and calls the wrapper back as the native core would: onResponse(json, requestId) for later
 * replies (on the main thread, after the call that caused them), GetDBPassFromKeyChain /
 * SetDBPassToKeyChain for the user's local database password, onGetRecurrenceEvents for repeating meets.
 */
final class Client {
    /** One long request: what it watches (an object and a kind of item) and the key its updates use. */
    static final class Sub {
        final String requestId;
        final String type;
        final String objectId;
        final String kind;
        final String key;

        Sub(String requestId, String type, String objectId, String kind, String key) {
            this.requestId = requestId;
            this.type = type;
            this.objectId = objectId;
            this.kind = kind;
            this.key = key;
        }
    }

    final long handle;
    final Object wrapper;
    final String dataPath;
    final Map<String, Sub> subs = new ConcurrentHashMap<>();
    volatile String userId;
    /** The web host the app was started with (its domain URL), for the links the server makes. */
    volatile String host = "";
    volatile int reachability = 1;
    private final Handler main = new Handler(Looper.getMainLooper());

    Client(long handle, Object wrapper, String dataPath) {
        this.handle = handle;
        this.wrapper = wrapper;
        this.dataPath = dataPath;
    }

    Node me() {
        return Store.get().object(userId);
    }

    /** A later reply or an update of a long request, through the wrapper's onResponse. */
    void post(String requestId, JSONObject reply) {
        final String text = reply.toString();
        main.post(() -> call("onResponse", new Class<?>[] {String.class, String.class}, text, requestId));
    }

    void push(Sub sub, JSONObject data) {
        post(sub.requestId, Server.reply("SUCCESS", 0, "", data));
    }

    Object call(String method, Class<?>[] types, Object... args) {
        try {
            Method m = wrapper.getClass().getMethod(method, types);
            return m.invoke(wrapper, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method, e);
        }
    }

    /** The password of the user's local database, kept in the app's key chain as the core keeps it. */
    String dbPassword(String user) {
        Object pass = call("GetDBPassFromKeyChain", new Class<?>[] {String.class}, user);
        if (pass == null || String.valueOf(pass).isEmpty()) {
            pass = java.util.UUID.randomUUID().toString();
            call("SetDBPassToKeyChain", new Class<?>[] {String.class, String.class}, user, pass);
        }
        return String.valueOf(pass);
    }

    long[] recurrences(String timezone, long start, String rrule, long from, long to) {
        return (long[]) call("onGetRecurrenceEvents",
                new Class<?>[] {String.class, long.class, String.class, long.class, long.class},
                timezone, start, rrule, from, to);
    }
}
