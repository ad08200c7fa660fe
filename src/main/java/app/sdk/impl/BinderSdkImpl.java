/*
 * Wraps the native core behind SdkService: initCore creates and initializes the core, then opens
 * four long-lived subscriptions (connection state, user state, group and storage usage) whose
 * replies update fields here and are passed on to registered listeners. One-shot requests go
 * through sendRequest, which registers a per-request core listener. Long requests go through
 * sendLongRequest, which routes every reply to onResponse and from there to the RequestCallback
 * stored under the request id in longRequestListeners. Network type changes flow from a broadcast
 * receiver into NetworkObservable and back through update into the core. cleanup tears the core
 * down, clears listeners and resets state, so a later initCore starts over with a new core.
 */
package app.sdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import app.config.AppConfig;
import app.config.ProxyConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import app.config.base.util.Logger2;
import app.client.sdk.util.NetworkUtils;
import org.apache.commons.lang3.StringUtils;

import com.belrazo.isdk.core.FileDescriptorProvider;
import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.core.RecurrenceProvider;
import com.belrazo.isdk.network.NetworkObservable;
import com.belrazo.mxtracer.MXTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class BinderSdkImpl implements
    SdkService,
    MxBinderSdkCore.ResponseListener,
    Observer
{
    /**
     * Id of the connection-state subscription, whose listener is registered directly on the core;
     * initCore and cleanup use it to unregister that listener.
     */
    private String connectionRequestId;
    /**
     * Id of the group subscription; null when no group subscription is open, which makes
     * unsubscribeGroupState a no-op.
     */
    private String groupStateRequestId;
    /**
     * Connection state, error and error type are replaced together on every connection-state reply
     * and passed as one triple to each ErrorListener.
     */
    private ConnectionState connectionState = ConnectionState.NONE;
    private ProxyError connectionError = ProxyError.NONE;
    private ErrorType connectionErrorType = ErrorType.NONE;
    /**
     * Id of the user-state subscription, registered directly on the core like connectionRequestId.
     */
    private String userStateRequestId;
    /**
     * Set from "user_id" on ONLINE and OFFLINE replies and cleared on NONE; getSdkVersion returns
     * it and getUserTempFolder names the folder after it.
     */
    private String userId;
    /**
     * Null until the first user-state reply or the fallback in subscribeUserState; cleanup resets
     * it to NONE rather than null.
     */
    private SyncState userState;
    /**
     * Last detail code seen on a non-offline user-state reply; a change in it triggers a
     * notification even when the state itself is unchanged.
     */
    private int userStateDetailCode = 0;
    /**
     * Non-empty while a notification subscription is open; subscribeNotification refuses to open a
     * second one while it is set.
     */
    private String notificationRequestId;
    private String storageRequestId;
    /**
     * Lists rather than single slots, so several sync and error listeners can be registered at
     * once; each is told the current values on registration.
     */
    private ArrayList<SyncListener> stateListeners;
    private ArrayList<ErrorListener> connectionListeners;
    /**
     * Single-slot listeners read at reply time by the subscription callbacks, so replacing one
     * takes effect on the next reply without resubscribing.
     */
    private BundleListener pushListener;
    private PairListener groupListener;
    private StatusListener storageListener;

    /**
     * Maps a long request id to its RequestCallback; onResponse and sendLongRequest look callbacks
     * up here, and registerSubscribeListener keeps the first entry for an id.
     */
    private HashMap<String, RequestCallback> longRequestListeners;
    private MxBinderSdkCore sdkCore;
    private String dataRootFolder;
    private Map<String, Boolean> booleanFlags;
    /**
     * True from the end of initCore until cleanup; initCore uses it to tear down old subscriptions
     * before opening new ones, and cleanup returns early while it is false.
     */
    private boolean initialized;
    /**
     * The three providers below outlive the core: cleanup keeps them, so each new core made by
     * initCore receives them again.
     */
    private RecurrenceProvider recurrenceProvider;
    private KeyChainStore keyChainStore;
    private FileDescriptorProvider fileDescriptorProvider;
    private Context context;
    /**
     * Applied to the core at the end of every initCore; it stays DEBUG from the constructor on,
     * since nothing in this class changes it.
     */
    private LogLevel logLevel;

    /**
     * Log tag used by every Logger2 call in this class.
     */
    private static final String TAG = BinderSdkImpl.class.getSimpleName() + "_JAVA_JNI";

    static {
        // Runs once when the class is loaded, before any instance exists, so the tracer is
        // initialized and both native libraries are loaded before the core wrapper is created.
        MXTracer.init();
        System.loadLibrary("mxtp");
        System.loadLibrary("mxisdkcore");
    }

    /**
     * Off by default; when set to true, assertMainThread makes sendRequest, sendLongRequest,
     * initCore and cleanup throw on any thread other than the main looper.
     */
    public static boolean enforceMainThread = false;

    private void assertMainThread() {
        // Both conditions must hold to throw: a thread without a looper also differs from the main
        // looper, so it is rejected too while enforcement is on.
        if (Looper.myLooper() != Looper.getMainLooper() && enforceMainThread) {
            throw new RuntimeException("Running on non-main thread is not allowed!");
        }
    }

    /**
     * Default constructor
     */
    public BinderSdkImpl()
    {
        // The constructor only prepares empty collections; no core exists until initCore runs.
        stateListeners = new ArrayList<>();
        connectionListeners = new ArrayList<>();
        longRequestListeners = new HashMap<>();
        booleanFlags = new HashMap<>();
        initialized = false;
        logLevel = LogLevel.DEBUG;
    }

    /**
     * Stored so that initCore can hand it to a core created later. If the core already
     * exists, it is forwarded at once, so calling this before or after init both work.
     */
    @Override
    public void setRecurrenceProvider(RecurrenceProvider listener)
    {
        this.recurrenceProvider = listener;
        if (sdkCore != null) {
            sdkCore.setRecurrenceProvider(listener);
        }

    }

    /**
     * Works the same way as setRecurrenceProvider, and a null store is forwarded unchanged to an
     * existing core; the field is kept across cleanup, so the next core gets it as well.
     */
    @Override
    public void setKeyChainStore(KeyChainStore callback)
    {
        this.keyChainStore = callback;
        if (sdkCore != null) {
            sdkCore.setKeyChainStore(callback);
        }
    }

    /**
     * Same store-then-forward pattern, so the provider reaches both an existing core and any core
     * that initCore creates later.
     */
    @Override
    public void setFileDescriptorProvider(FileDescriptorProvider listener)
    {
        this.fileDescriptorProvider = listener;
        if (sdkCore != null) {
            sdkCore.setFileDescriptorProvider(listener);
        }
    }

    /**
     * Notify all connection listeners
     */
    private void notifyConnectionListeners() {
        // No listeners means nothing to do; the current triple is still handed to a listener when
        // it registers through setErrorListener.
        if (connectionListeners == null || connectionListeners.isEmpty()) {
            return;
        }

        // Iterating over an array copy lets a listener add or remove listeners from inside onError
        // without disturbing this loop.
        ErrorListener[] listeners = connectionListeners.toArray(new ErrorListener[0]);
        for (ErrorListener l : listeners) {
            l.onError(connectionState, connectionError, connectionErrorType);
        }
    }

    /**
     * Notify all state listeners
     */
    private void notifyUserStateListeners()
    {
        if (stateListeners == null || stateListeners.isEmpty()) {
            return;
        }

        // Same copy-then-iterate approach as for connection listeners, so callbacks may change
        // stateListeners safely during the loop.
        SyncListener[] listeners = stateListeners.toArray(new SyncListener[0]);
        for (SyncListener l : listeners) {
            l.onSync(userState, userStateDetailCode);
        }
    }

    /**
     * Subscribe to the connection status
     */
    private void subscribeConnectionStates()
    {
        Logger2.i(TAG, "subscribeConnectionStates");
        // Unlike the other subscriptions, this listener is registered on the core directly, so its
        // replies bypass onResponse and longRequestListeners entirely.
        Request req = new Request("SUBSCIBE_NETWORK_STATE");
        connectionRequestId = UUID.randomUUID().toString();
        req.setRequestId(connectionRequestId);
        req.setLongRequest(true);
        // The listener must be registered before sendRequest so that the first reply to this id
        // has somewhere to go.
        sdkCore.registerOnResponseListener(req.getRequestId(), new MxBinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                Logger2.d(TAG, "onResponse response=" + response);
                Response result = new Response(response);
                ResponseData data = result.getData();

                // Each reply overwrites all three connection fields; for example state
                // NETWORK_STATE_CONNECTED with ERROR_CODE 13 and ERROR_CODE_TYPE 30 becomes
                // CONNECTED, PROXY_PASSWD and ERROR_TYPE_PROXY.
                String strUserState = data.getString("state");
                int code = data.getInt("ERROR_CODE");
                int type = data.getInt("ERROR_CODE_TYPE");
                // Any state string other than the three listed leaves the state at NONE.
                ConnectionState s = ConnectionState.NONE;
                switch (strUserState) {
                    case "NETWORK_STATE_RECONNECTING":
                        s = ConnectionState.RECONNECTING;
                        break;
                    case "NETWORK_STATE_CONNECTED":
                        s = ConnectionState.CONNECTED;
                        break;
                    case "NETWORK_STATE_DISCONNECTED":
                        s = ConnectionState.DISCONNECTED;
                        break;
                    default:
                        break;
                }

                connectionState = s;

                // Codes outside 0, 4, 9, 13 and 100 map to NONE, the same as code 0.
                switch (code) {
                    case 0:
                        connectionError = ProxyError.NONE;
                        break;
                    case 4:
                        connectionError = ProxyError.PROXY_DENIED;
                        break;
                    case 9:
                        connectionError = ProxyError.PROXY_FAILED;
                        break;
                    case 13:
                        connectionError = ProxyError.PROXY_PASSWD;
                        break;
                    case 100:
                        connectionError = ProxyError.OTHER;
                        break;
                    default:
                        connectionError = ProxyError.NONE;
                        break;
                }

                // Types are matched in steps of ten from 10 to 50; any other value, including 0,
                // yields NONE.
                switch (type) {
                    case 0:
                        connectionErrorType = ErrorType.NONE;
                        break;
                    case 10:
                        connectionErrorType = ErrorType.ERROR_TYPE_APPLICATION;
                        break;
                    case 20:
                        connectionErrorType = ErrorType.ERROR_TYPE_NETWORK;
                        break;
                    case 30:
                        connectionErrorType = ErrorType.ERROR_TYPE_PROXY;
                        break;
                    case 40:
                        connectionErrorType = ErrorType.ERROR_TYPE_SYSTEM;
                        break;
                    case 50:
                        connectionErrorType = ErrorType.ERROR_TYPE_PROTOBUF;
                        break;
                    default:
                        connectionErrorType = ErrorType.NONE;
                        break;
                }

                Logger2.d(TAG, "subscribeConnectionStates onReponse userState" + s);
                // Listeners are notified on every reply, even when nothing changed, unlike user
                // state, which notifies only on a change.
                notifyConnectionListeners();
            }
        });
        // Sent with the sync flag off; replies arrive through the listener registered above.
        sdkCore.sendRequest(req.toString(), connectionRequestId, false).getCode();
        MxBinderSdkCore.ReturnCode code = MxBinderSdkCore.ReturnCode.RET_PENDING;
    }

    /**
     * The callback must be stored in longRequestListeners before sendLongRequest runs. That
     * call routes every reply through onResponse, which looks the callback up by this id.
     */
    private void subscribeGroupState() {
        Logger2.d(TAG, "subscribeGroupState()");
        Request req = new Request("SUBSCRIBE_GROUP_STATE");
        groupStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(groupStateRequestId);
        req.setLongRequest(true);
        registerSubscribeListener(groupStateRequestId, new RequestCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Replies without data are ignored; otherwise the org id and name go to whatever
                // PairListener is set at that moment.
                if (response.hasData()) {
                    ResponseData data = response.getData();

                    if (data != null) {
                        String strOrgId = data.getString("org_id");
                        String strOrgName = data.getString("org_name");
                        if (groupListener != null) groupListener.onPair(strOrgId, strOrgName);
                    }
                }
            }

            // sendLongRequest calls onRequest with the core's immediate response; the group
            // subscription ignores it and acts only on later replies.
            @Override
            public void onRequest(Response response, String requestId) {}
        });
        sendLongRequest(req);
    }

    /**
     * subscribe to notification update
     */
    private void subscribeNotification() {
        Logger2.d(TAG, "subscribeNotification()");
        // Only one notification subscription can exist at a time. Repeated setBundleListener calls
        // do nothing until unsubscribeNotification clears the id.
        if (!StringUtils.isEmpty(notificationRequestId)) {
            Logger2.d(TAG, "Notification already subscribed, please clean up first!");
            return;
        }
        // The notification id is not touched by initCore, so this subscription survives
        // re-initialization and is closed only by unsubscribeNotification, which cleanup calls.
        Request req = new Request("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        notificationRequestId = UUID.randomUUID().toString();
        req.setRequestId(notificationRequestId);
        req.setLongRequest(true);
        registerSubscribeListener(notificationRequestId, new RequestCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Replies are dropped while no BundleListener is set, but the subscription stays
                // open.
                if (pushListener != null) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        Bundle payload = new Bundle();
                        // Every key in the reply is copied into the Bundle as a string, so the
                        // listener gets a flat string map of the payload.
                        List<String> keys = data.getKeys();
                        if (keys != null && keys.size() > 0) {
                            for (int i = 0; i < keys.size(); i++) {
                                String key = keys.get(i);
                                payload.putString(key, data.getString(key));
                            }
                        }
                        Logger2.i(TAG, "onNotification(), payload = " + payload);
                        pushListener.onBundle(payload);
                    }
                }

            }

            @Override
            public void onRequest(Response response, String requestId) {}
        });
        sendLongRequest(req);
    }

    /**
     * subscribe to drive store usage status
     */
    private void subscribeStorageStatus() {
        Logger2.d(TAG, "subscribeStorageStatus()");
        Request req = new Request("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        storageRequestId = UUID.randomUUID().toString();
        req.setRequestId(storageRequestId);
        req.setLongRequest(true);
        registerSubscribeListener(storageRequestId, new RequestCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Only ERROR replies matter here; any other status is ignored, as is an error type
                // other than the two listed.
                Response.ResponseStatus status = response.getStatus();
                if (status == Response.ResponseStatus.ERROR) {
                    ResponseData data = response.getData();

                    if (data != null) {
                        String error_type = data.getString("error_type");
                        int detail_code = data.getInt("detail_code");
                        String message = data.getString("message");

                        // Storage-limit errors pass just the detail code and message;
                        // monthly-upload errors pack six fields into a Bundle for onStatusBundle.
                        if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(error_type)) {
                            if (storageListener != null) storageListener.onStatus(detail_code, message);
                        }
                        else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(error_type)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("detail_code", detail_code);
                            bundle.putString("message", message);
                            bundle.putBoolean("is_org", data.getBoolean("is_org"));
                            bundle.putString("org_name", data.getString("org_name"));
                            bundle.putLong("monthly_upload_current", data.getLong("monthly_upload_current"));
                            bundle.putLong("monthly_upload_max", data.getLong("monthly_upload_max"));
                            if (storageListener != null) storageListener.onStatusBundle(bundle);
                        }
                    }
                }
            }

            @Override
            public void onRequest(Response response, String requestId) {}
        });
        sendLongRequest(req);
    }

    /**
     * subscribe to user state
     */
    private void subscribeUserState()
    {
        Logger2.i(TAG, "subscribeUserStateUpdate");
        Request request = new Request("SUBSCRIBE_USER_STATE");
        userStateRequestId = UUID.randomUUID().toString();
        request.setRequestId(userStateRequestId);
        request.setLongRequest(true);
        // Registered on the core directly, like the connection-state listener, so onResponse never
        // sees these replies.
        sdkCore.registerOnResponseListener(request.getRequestId(), new MxBinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                Response result = new Response(response);
                String strUserState = result.getData().getString("state");
                Logger2.i(TAG, "strUserState=" + strUserState);
                SyncState s = SyncState.NONE;
                boolean isNeedNotify = false;
                ResponseData data = result.getData();
                // OFFLINE replies never change the detail code; for other states a differing
                // detail_code is stored and forces a notification.
                if (!"USER_STATE_OFFLINE".equals(strUserState) && data.hasKey("detail_code")) {
                    int code = data.getInt("detail_code");
                    if (code != userStateDetailCode) {
                        userStateDetailCode = code;
                        isNeedNotify = true;
                    }
                }
                // An unrecognized state string keeps s at NONE but leaves userId unchanged, unlike
                // an explicit USER_STATE_NONE, which clears it.
                if ("USER_STATE_ONLINE".equals(strUserState)) {
                    s = SyncState.ONLINE;
                    userId = data.getString("user_id");
                } else if ("USER_STATE_OFFLINE".equals(strUserState)) {
                    s = SyncState.OFFLINE;
                    userId = data.getString("user_id");
                } else if ("USER_STATE_NONE".equals(strUserState)) {
                    s = SyncState.NONE;
                    userId = null;
                }

                Logger2.i(TAG, "subscribeUserStateUpdate onResponse userState" + s);
                // Notifies on a state change or a detail change; for example ONLINE with
                // detail_code 0 while already ONLINE with code 0 notifies nobody, whereas
                // detail_code 5 notifies once and stores 5.
                if (userState != s || isNeedNotify) {
                    userState = s;
                    notifyUserStateListeners();
                }
            }
        });
        sdkCore.sendRequest(request.toString(), request.getRequestId(), false);
        // Unless a reply has already set it, listeners are told the state is NONE once; after
        // cleanup userState is NONE rather than null, so this fires only on the first subscription
        // of an instance.
        if (userState == null) {
            userState = SyncState.NONE;
            notifyUserStateListeners();
        }
    }

    private void unsubscribeGroupState() {
        Logger2.d(TAG, "unsubscribeGroupState(), mGroupStateRequestId = " + groupStateRequestId);
        // An empty or null id means no open subscription, so repeated calls do nothing.
        if (!StringUtils.isEmpty(groupStateRequestId)) {
            Request req = new Request("UNSUBSCRIBE_GROUP_STATE");
            req.setRequestId(groupStateRequestId);
            // The unsubscribe request reuses the subscription's id and has no callback; the
            // listener entries for that id are then removed from both the core and the map.
            requestAsync(req, null);
            unregisterLongRequest(groupStateRequestId);
            groupStateRequestId = null;
        }
    }

    private void unsubscribeNotification() {
        Logger2.d(TAG, "unsubscribeNotification(), mNotificationRequestId = " + notificationRequestId);
        if (!StringUtils.isEmpty(notificationRequestId)) {
            Request req = new Request("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
            req.setRequestId(notificationRequestId);
            requestAsync(req, null);
            unregisterLongRequest(notificationRequestId);
            notificationRequestId = null;
        }
    }

    private void unsubscribeStorageStatus() {
        Logger2.d(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + storageRequestId);
        // Clears only the stored id after sending the unsubscribe request.
        if (!StringUtils.isEmpty(storageRequestId)) {
            Request req = new Request("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
            req.setRequestId(storageRequestId);
            requestAsync(req, null);
            storageRequestId = null;
        }
    }

    /**
     * Each property getter returns a fixed default while no core exists: false, -1, 0 or null,
     * depending on the type.
     */
    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        boolean value = false;
        if (sdkCore == null) return false;

        value = sdkCore.getPropertyBoolValue(objectId, itemId, key);

        return value;
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String key) {
        long value = -1;
        if (sdkCore == null) return value;

        value = sdkCore.getPropertyLongValue(objectId, itemId, key);

        return value;
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String key) {
        int value = 0;
        if (sdkCore == null) return 0;

        value = sdkCore.getPropertyIntValue(objectId, itemId, key);

        return value;
    }

    /**
     * Reads a string property from the core, or returns null when no core exists.
     */
    @Override
    public String buildQuery(String objectId, String itemId, String key) {
        String value = null;
        if (sdkCore == null) return null;

        value = sdkCore.getPropertyStringValue(objectId, itemId, key);

        return value;
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String key) {
        ArrayList<String> values = null;
        if (sdkCore == null) return null;

        values = sdkCore.getPropertyStringArrayValue(objectId, itemId, key);

        return values;
    }

    /**
     * Returns the last value set by a connection-state reply, or NONE before the first reply and
     * after cleanup.
     */
    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * May return null before the first user-state subscription.
     */
    @Override
    public SyncState getSyncState()
    {
        return this.userState;
    }

    /**
     * Get the temporary folder of the current user under the data root folder,
     * creating it if needed.
     *
     * @return the folder path, or an empty string if the root folder is not set.
     */
    @Override
    public String getUserTempFolder() {
        String folderName="";
        if (null == dataRootFolder) {
            Logger2.d( TAG,"root folder is null!");
            return "";
        }
        // The per-user folder is named after the value returned by getSdkVersion, or "anonymous"
        // when it is empty; for example root "/cache" and value "u1" give "/cache/u1/tmp/", and
        // root "/cache/" gives the same path without a doubled separator.
        if (!StringUtils.isEmpty(getSdkVersion()))
        {
            folderName = getSdkVersion();
        } else {
            folderName = "anonymous";
        }
        StringBuffer path = new StringBuffer();
        path.append(dataRootFolder);
        if (!dataRootFolder.endsWith(File.separator)) {
            path.append(File.separator);
        }
        path.append(folderName);
        path.append(File.separator);
        path.append("tmp");
        path.append(File.separator);

        // Create the folder if not exist
        File folder = new File(path.toString());
        // The returned path always ends with a separator.
        if (false == folder.exists()) {
            folder.mkdirs();
        }
        return path.toString();
    }

    /**
     * Get the id of the signed-in user, or null if there is none.
     */
    @Override
    public String getSdkVersion() {
        return userId;
    }

    /**
     * The new listener is added and called at once with the current state and detail code; adding
     * the same listener twice means it is notified twice.
     */
    @Override
    public void setSyncListener(SyncListener listener)
    {
        if (listener!=null) {
            stateListeners.add(listener);
            listener.onSync(userState, userStateDetailCode);
        }
    }

    /**
     * Same add-then-report pattern as setSyncListener, using the current connection triple.
     */
    @Override
    public void setErrorListener(ErrorListener listener)
    {
        if (listener != null) {
            connectionListeners.add(listener);
            listener.onError(connectionState, connectionError, connectionErrorType);
        }

    }

    /**
     * Setting a non-null listener opens the notification subscription if none is open; passing
     * null only clears the slot and leaves any subscription open.
     */
    @Override
    public void setBundleListener(BundleListener listener) {
        this.pushListener = listener;
        if (pushListener != null) subscribeNotification();
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.storageListener = listener;
    }

    @Override
    public void setPairListener(PairListener listener) {
        this.groupListener = listener;
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice must be removed
     * twice.
     */
    @Override
    public void removeSyncListener(SyncListener listener)
    {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    @Override
    public void removeErrorListener(ErrorListener listener)
    {
        if (listener != null) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * A feature that was never set reads as false; cleanup clears all flags.
     */
    @Override
    public boolean hasFeature(String feature) {
        if (booleanFlags.get(feature) != null) {
            return booleanFlags.get(feature);
        }
        else return false;
    }

    @Override
    public void setFeature(String feature, boolean enabled) {
        booleanFlags.put(feature, enabled);
    }

    /**
     * Without a core nothing is removed, including the entry in longRequestListeners.
     */
    @Override
    public void unregisterLongRequest(String requestId)
    {
        Logger2.i(TAG, "unregisterLongRequest requestId=" + requestId);
        if (this.sdkCore != null) {
            this.sdkCore.unregisterOnResponseListener(requestId);
            longRequestListeners.remove(requestId);
        }
    }

    /**
     * Send long request..
     *
     * @param request the request to be sent
     */
    @Override
    public void sendLongRequest(Request request)
    {
        // Replies reach a RequestCallback only if registerSubscribeListener stored one under this
        // id beforehand, because onResponse finds callbacks in the map.
        assertMainThread();
        // Without a core the request is dropped after logging, and no callback runs.
        if (sdkCore == null)
        {
            Logger2.e(TAG, "sendLongRequest invalid SDK or listener");
            return;
        }
        Logger2.i(TAG, "sendLongRequest request=" + request);
        request.setLongRequest(true);
        // This object becomes the core listener, so every later reply goes through onResponse.
        this.sdkCore.registerOnResponseListener(request.getRequestId(), BinderSdkImpl.this);
        MxBinderSdkCore.Response coreRsp = sdkCore.sendRequest(request.toString(), request.getRequestId(), false);
        // After sending, the callback's onRequest receives the core's immediate response data,
        // kept separate from onReply, which handles later replies.
        RequestCallback responseListener = longRequestListeners.get(request.getRequestId());
        if (null != responseListener) {
            responseListener.onRequest(new Response(coreRsp.getData()), request.getRequestId());
        }
    }

    /**
     * Register the listener for the responses of a long request,
     * unless one is already registered for that request id.
     *
     * @param requestId the id of the long request
     * @param listener the callback for its responses
     */
    @Override
    public void registerSubscribeListener(String requestId, RequestCallback listener)
    {
        Logger2.i(TAG, "registerSubscribeListener requestId="
                +requestId+" listener="+listener);

        // The first listener for an id wins; a second registration under the same id is ignored
        // rather than replacing the first.
        if (longRequestListeners.get(requestId)==null) {
            longRequestListeners.put(requestId, listener);
        }
    }

    /**
     * Shared core listener for all long requests: each reply string is parsed and routed by its
     * id, and replies with no callback in the map are dropped.
     */
    @Override
    public void onResponse(String response, String requestId) {
        Response resp = new Response(response);
        RequestCallback listener = longRequestListeners.get(requestId);
        if (null != listener) {
            listener.onReply(resp, requestId);
        }
    }

    /**
     * Send request with the sync flag off.
     *
     * @param request the request to be sent
     * @param listener the callback object for result reply
     * @return the immediate response, or null if the SDK is not initialized
     */
    @Override
    public Response requestAsync(Request request, ResultCallback listener)
    {
        Response response = sendRequest(request, listener, false);
        return response;
    }

    /**
     * Same as requestAsync, but passes the sync flag as true to the core.
     */
    @Override
    public Response request(Request request, ResultCallback listener)
    {
        Response response = sendRequest(request, listener, true);
        return response;
    }
    /**
     * The listener is registered before sending so an asynchronous reply is not lost. On success
     * or error it is unregistered and the callback runs. Any other
     * status leaves the listener registered for a later reply.
     */
    private Response sendRequest(final Request request, final ResultCallback callback, boolean sync)
    {
        assertMainThread();
        if (sdkCore==null) {
            Logger2.e(TAG, "sendRequest->Invalid SDK!");
            return null;
        }

        Logger2.i(TAG, "sendRequest " + request.getMethod());
        // Replies that are neither success nor error leave the listener in place, so later replies
        // for the same id still reach the callback.
        sdkCore.registerOnResponseListener(request.getRequestId(), new MxBinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                Response result = new Response(response);
                if (result.isSuccess()) {
                    sdkCore.unregisterOnResponseListener(requestId);

                    if (callback != null) {
                        callback.onReply(result, requestId);
                    }
                }
                else if (result.isError()) {
                    sdkCore.unregisterOnResponseListener(requestId);
                    // The final callback to upper layer.
                    if (callback != null)
                        callback.onReply(result, request.getRequestId());
                }
            }
        });

        // The core's return code value and data are wrapped in a Response; if that is already a
        // success or an error, the listener is removed and the callback runs here, before
        // returning.
        MxBinderSdkCore.Response coreResponse = sdkCore.sendRequest(request.toString(), request.getRequestId(), sync);
        Response response = new Response(coreResponse.getCode().getValue(), coreResponse.getData());
        if (response.isSuccess()) {
            this.sdkCore.unregisterOnResponseListener(request.getRequestId());

            if (callback != null) {
                callback.onReply(response, request.getRequestId());
            }
        }
        else if (response.isError()) {
            this.sdkCore.unregisterOnResponseListener(request.getRequestId());
            // The final callback to upper layer.
            if (callback != null)
                callback.onReply(response, request.getRequestId());
        }

        return response;
    }

    /**
     * Called by NetworkObservable once initCore has added this object as an observer; only
     * NetworkType values are forwarded, as their code, and only while a core exists.
     */
    @Override
    public void update(Observable obs, Object obj)
    {
        if (obj instanceof NetworkType)
        {
            Logger2.i(TAG, "update(), network type: " + obj);
            if (null != sdkCore) {
                sdkCore.setReachabilityNetworkStatus(((NetworkType) obj).getCode());
            }
        }
    }

    /**
     * Ready means a user-state reply has reported ONLINE or OFFLINE; null, NONE and the state
     * reset by cleanup all give false.
     */
    @Override
    public boolean isReady() {
        return (userState == SyncState.OFFLINE || userState == SyncState.ONLINE);
    }

    @Override
    public void reconnectWithProxy(ProxyConfig config) {
        // A null config disables the proxy, passing false for every flag, 0 for the try count and
        // port, and empty strings for the host and credentials.
        if (sdkCore == null) return;
        if (config != null) {
            sdkCore.reconnectWithProxy(true,
                    config.httpEnabled,
                    config.socks5Enabled,
                    config.httpsEnabled,
                    config.successful,
                    config.tryCount,
                    config.proxyHost,
                    config.port,
                    config.authenticationRequired,
                    config.username,
                    config.password);
        } else {
            sdkCore.reconnectWithProxy(false, false, false, false, false, 0, "", 0, false, "", "");
        }
    }

    @Override
    public void init(Context context, AppConfig appConfig) {
        // initCore runs on every call, so init also re-initializes the core and renews its
        // subscriptions.
        initCore(appConfig);

        // Only the first non-null context is kept, so the receiver is registered once however
        // often init runs.
        if (this.context == null && context != null) {
            this.context = context;
            // The current network type is pushed once right away; the receiver registered below
            // keeps it updated on connectivity and Wi-Fi state broadcasts.
            updateNetworkType(context);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            this.context.registerReceiver(networkReceiver, filter);
        }
    }

    private void updateNetworkType(Context context) {
        // Only NET_NO and NET_WIFI are mapped explicitly; every other network state is reported as
        // WAN.
        NetworkUtils.NetState netType = NetworkUtils.getNetworkType(context);

        NetworkType networkType = SdkService.NetworkType.WAN;
        switch (netType) {
            case NET_NO: {
                networkType = SdkService.NetworkType.NONE;
                break;
            }
            case NET_WIFI: {
                networkType = SdkService.NetworkType.WIFI;
                break;
            }
            default:
                break;
        }

        // observer networkType
        NetworkObservable.getInstance().setNetworkType(networkType);
    }

    /**
     * Created with the instance and registered once in init; each broadcast re-reads the network
     * type from the receiving context.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkType(context);
        }
    };

    /**
     * Fire-and-forget requests: a fresh id is generated and no listener is registered for it, so
     * any reply to these calls is not handled here.
     */
    @Override
    public void updateDeviceToken(String token) {
        Logger2.i(TAG, "updateDeviceToken(), token=" + token);
        if (sdkCore == null) return;
        Request req = new Request("UPDATE_DEVICE_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.putValue("device_token", token);
        sdkCore.sendRequest(req.toString(), req.getRequestId(), false);
    }

    @Override
    public void enterForeground() {
        Logger2.i(TAG, "statisticUserEnterForground() start");
        if (sdkCore == null) return;
        // Refreshes the network type from the context saved by init before reporting the
        // foreground event.
        updateNetworkType(context);
        Request req = new Request("enter_foreground");
        req.setRequestId(UUID.randomUUID().toString());
        sdkCore.sendRequest(req.toString(), req.getRequestId(), false);

    }

    @Override
    public void setAppBackground() {
        Logger2.i(TAG, "setAppBackground() start");
        if (sdkCore == null) return;
        Request req = new Request("app_background");
        req.setRequestId(UUID.randomUUID().toString());
        sdkCore.sendRequest(req.toString(), req.getRequestId(), false);

    }

    @Override
    public void saveCacheToDisk() {
        Logger2.i(TAG, "saveCacheToDisk() start");
        if (sdkCore == null) return;
        Request req = new Request("SAVE_CACHE");
        req.setRequestId(UUID.randomUUID().toString());
        sdkCore.sendRequest(req.toString(), req.getRequestId(), false);
    }

    @Override
    public void uploadCrashReport(String logPath) {
        // A null path is rejected before the core is checked; when no core exists the request is
        // built and logged but never sent.
        if (null == logPath) {
            Logger2.d( TAG, "<filePath> cannot be null!");
            return;
        }

        Request request = new Request("UPLOAD_CRASH_REPORT_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.putValue("crash_file", logPath);
        Logger2.i(TAG, "uploadCrashReport(), req=" + request);
        if (sdkCore == null) return;
        sdkCore.sendRequest(request.toString(), request.getRequestId(), false);
    }

    public void initCore(AppConfig appConfig) {
        Logger2.d(TAG, "init config=" + appConfig);
        assertMainThread();

        // A core is created only once per initialization cycle; re-running initCore reuses it, and
        // the stored providers are applied to each new core.
        if (this.sdkCore == null) {
            this.sdkCore = new MxBinderSdkCoreWrapper();

            this.sdkCore.setRecurrenceProvider(this.recurrenceProvider);
            this.sdkCore.setKeyChainStore(this.keyChainStore);
            this.sdkCore.setFileDescriptorProvider(this.fileDescriptorProvider);
        }

        // Check if the connection via proxy is set
        boolean bProxy = appConfig.proxyConfig != null && appConfig.hasProxy;
        // Without a certificate config, bad certificates are not ignored and both names are empty;
        // without an SSL config, SSL stays enabled with an empty certificate path.
        boolean bRet = false;
        boolean ignoreBadCertificate = false;
        String certOrganizationName = "";
        String certCommonName = "";
        if (appConfig.certConfig != null) {
            ignoreBadCertificate = appConfig.certConfig.ignoreBadCert;
            certOrganizationName = appConfig.certConfig.organization;
            certCommonName = appConfig.certConfig.commonName;
        }
        boolean sslEnable = true;
        String certFilePath = "";
        if (appConfig.sslCertConfig != null) {
            sslEnable = appConfig.sslCertConfig.enabled;
            certFilePath = appConfig.sslCertConfig.certPath;
        }

        if (bProxy)
        {
            // Initialize SDK via proxy setting
            ProxyConfig proxyConfig = appConfig.proxyConfig;

            // The advanced variant takes the same arguments as initialize, with the ten proxy
            // fields inserted between the domain email and the certificate settings.
            bRet = this.sdkCore.initializeAdvanced(appConfig.nativeLibraryDir,
                    appConfig.appName,
                    appConfig.cachePath,
                    appConfig.domainUrl,
                    appConfig.domainWss,
                    appConfig.crossDcEnabled,
                    appConfig.domainResourceUrlCn,
                    appConfig.domainResourceUrlUs,
                    appConfig.longConnectionPushOff,
                    appConfig.subscriptionDataOff,
                    appConfig.domainEmail,
                    proxyConfig.httpEnabled,
                    proxyConfig.socks5Enabled,
                    proxyConfig.httpsEnabled,
                    proxyConfig.successful,
                    proxyConfig.tryCount,
                    proxyConfig.proxyHost,
                    proxyConfig.port,
                    proxyConfig.authenticationRequired,
                    proxyConfig.username,
                    proxyConfig.password,
                    ignoreBadCertificate,
                    certOrganizationName,
                    certCommonName,
                    sslEnable,
                    certFilePath);
        }
        else
        {
            // Initialize SDK without proxy setting
            bRet = this.sdkCore.initialize(appConfig.nativeLibraryDir,
                    appConfig.appName,
                    appConfig.cachePath,
                    appConfig.domainUrl,
                    appConfig.domainWss,
                    appConfig.crossDcEnabled,
                    appConfig.domainResourceUrlCn,
                    appConfig.domainResourceUrlUs,
                    appConfig.longConnectionPushOff,
                    appConfig.subscriptionDataOff,
                    appConfig.domainEmail,
                    ignoreBadCertificate,
                    certOrganizationName,
                    certCommonName,
                    sslEnable,
                    certFilePath);
        }
        // Use the cache path as the root folder
        dataRootFolder = appConfig.cachePath;
        // The result of initialization is only logged; the subscriptions below are opened whether
        // it succeeded or not.
        Logger2.i(TAG, "init(), bRet=" + bRet);
        Logger2.i(TAG, "init(), mDataRootFolder=" + dataRootFolder);

        // Lets network type changes reach update, and through it the core; cleanup removes this
        // observer again.
        NetworkObservable.getInstance().addObserver(this);

        // On re-initialization, the old connection and user-state listeners and the group and
        // storage subscriptions are removed first, so only the four fresh ids opened below remain
        // active.
        if (initialized) {
            sdkCore.unregisterOnResponseListener(connectionRequestId);
            sdkCore.unregisterOnResponseListener(userStateRequestId);
            unsubscribeGroupState();
            unsubscribeStorageStatus();
        }
        // Opened in this order after every initialization, each with a new random id; the
        // notification subscription is not opened here and belongs to setBundleListener.
        subscribeConnectionStates();
        subscribeUserState();
        subscribeGroupState();
        subscribeStorageStatus();

        initialized = true;
        // The log level is applied last, after the core exists and its subscriptions are open.
        sdkCore.setLogLevel(logLevel.getLevel());
    }

    /**
     * Does nothing unless initCore has run since the last cleanup. Afterwards the core is
     * gone, and the next initCore creates a new one.
     */
    @Override
    public void cleanup() {
        Logger2.i(TAG, "cleanup() mIsInitialized="+initialized);
        assertMainThread();
        if (!initialized) {
            Logger2.d(TAG, "cleanup() SDK is invalid state!");
            return;
        }
        // Unsubscribe requests go through the core, so they must run before sdkCore.cleanup and
        // before the field is nulled.
        if (this.sdkCore != null) {
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();

            if (null != connectionRequestId) {
                sdkCore.unregisterOnResponseListener(connectionRequestId);
            }
            if (null != userStateRequestId) {
                sdkCore.unregisterOnResponseListener(userStateRequestId);
            }
            this.sdkCore.cleanup();
            this.sdkCore = null;
        }

        // Every listener, long-request callback and feature flag is dropped, so callers have to
        // register listeners again after the next init; the providers and the saved context are
        // kept.
        stateListeners.clear();
        connectionListeners.clear();
        longRequestListeners.clear();
        booleanFlags.clear();
        NetworkObservable.getInstance().deleteObserver(this);

        // State returns to NONE instead of null, so isReady is false and the first-subscription
        // fallback in subscribeUserState does not fire again.
        connectionState = ConnectionState.NONE;
        connectionError = ProxyError.NONE;
        connectionErrorType = ErrorType.NONE;
        userState = SyncState.NONE;
        initialized = false;
        Logger2.i(TAG, "cleanup() end");
    }
}
