package com.belrazo.isdk.server;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's native core (stubs/README.md). stubs/native/mxisdkcore.c implements the native
 * methods of com.belrazo.isdk.core.MxBinderSdkCoreWrapper and calls these static methods, one per native
 * method; they answer from the in-memory server (Server, Store). A handle of 0 means no core.
 */
public final class CoreBridge {
    private static final Map<Long, Client> clients = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    private CoreBridge() {}

    public static synchronized long init(Object wrapper, String libPath, String dataPath, String tempPath,
                                         String appId, String appVersion, String server) {
        long handle = nextHandle++;
        // the files of the core go under its temporary folder (the app's cache path)
        Client c = new Client(handle, wrapper, tempPath == null || tempPath.isEmpty() ? dataPath : tempPath);
        // the wrapper hands over the app's domain URL in the app-version place
        c.host = appVersion == null ? "" : appVersion;
        clients.put(handle, c);
        if (c.dataPath != null && !c.dataPath.isEmpty()) Accounts.mailFolder = new java.io.File(c.dataPath, "mail");
        Server.get().attach(c);
        // the user signed in on this device before stays signed in if the app's key chain still opens
        // their local database
        String[] session = Store.get().sessions.get(c.dataPath);
        if (session != null) {
            try {
                if (session[1].equals(c.call("GetDBPassFromKeyChain", new Class<?>[] {String.class}, session[0]))) {
                    c.userId = session[0];
                }
            } catch (RuntimeException e) {
                android.util.Log.w(Server.TAG, "key chain not readable", e);
            }
        }
        return handle;
    }

    public static void uninit(long handle) {
        Client c = clients.remove(handle);
        if (c != null) Server.get().detach(c);
    }

    public static String sendRequest(long handle, String request, String requestId) {
        Client c = clients.get(handle);
        if (c == null) return "[10002]" + Server.reply("ERROR", -1, "no core", null);
        return Server.get().handle(c, request, requestId);
    }

    public static String sendBinaryRequest(long handle, byte[] request, String requestId) {
        return sendRequest(handle, new String(request, Charset.defaultCharset()), requestId);
    }

    /** An unset string property reads as "", as the native core answers it (the entities rely on that). */
    public static String getString(long handle, String objectId, String itemId, String name) {
        Object v = read(handle, objectId, itemId, name);
        return v == null ? "" : String.valueOf(v);
    }

    public static long getLong(long handle, String objectId, String itemId, String name) {
        Object v = read(handle, objectId, itemId, name);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getInt(long handle, String objectId, String itemId, String name) {
        return (int) getLong(handle, objectId, itemId, name);
    }

    public static boolean getBool(long handle, String objectId, String itemId, String name) {
        Object v = read(handle, objectId, itemId, name);
        if (v instanceof Number) return ((Number) v).longValue() != 0;
        return v != null && Boolean.parseBoolean(String.valueOf(v));
    }

    public static String[] getStrings(long handle, String objectId, String itemId, String name) {
        Object v = read(handle, objectId, itemId, name);
        List<String> list = Props.strings(v);
        return list.toArray(new String[0]);
    }

    public static long setReachability(long handle, int status) {
        Client c = clients.get(handle);
        if (c == null) return -1;
        c.reachability = status;
        Server.get().networkChanged(c);
        return 0;
    }

    public static long reconnect(long handle, String proxyHost, int proxyPort) {
        Client c = clients.get(handle);
        if (c == null) return -1;
        Server.get().networkChanged(c);
        return 0;
    }

    private static Object read(long handle, String objectId, String itemId, String name) {
        Client c = clients.get(handle);
        return c == null ? null : Props.read(c.userId, objectId, itemId, name);
    }
}
