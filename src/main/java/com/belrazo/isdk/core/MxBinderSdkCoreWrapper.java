/*
 * Bridges Java callers to a native core through JNI native methods, holding the handle from
 * nativeInit in nativePointer, where zero means not initialized. Each property getter,
 * sendRequest, reconnectWithProxy and setReachabilityNetworkStatus returns a failure value without
 * touching native code while the handle is zero, so initialize or initializeAdvanced must succeed
 * first and cleanup ends the session. The public upper-case methods, onGetRecurrenceEvents and
 * onResponse forward to the plugged-in KeyChainStore, FileDescriptorProvider, RecurrenceProvider
 * or per-request-id listener. They fall back to an empty string, false or null when nothing is
 * set.
 */
package com.belrazo.isdk.core;

import app.config.base.util.Logger2;
import org.apache.commons.lang3.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = "MxBinderSdkCoreWrapper";
    /**
     * Native handle: set by either initialize method, reset to 0 by cleanup; every native call
     * takes it as its first argument.
     */
    private long nativePointer = 0;
    /**
     * Keyed by request id strings; filled by registerOnResponseListener and read by onResponse,
     * and only cleanup clears it as a whole.
     */
    private HashMap<Object, ResponseListener> responseListeners = new HashMap<>();
    private RecurrenceProvider recurrenceProvider;
    private KeyChainStore keyChainStore;
    private FileDescriptorProvider fileDescriptorProvider;
    /**
     * When true, sendRequest logs every request with its id before any validation.
     */
    private static boolean logRequests = false;

    public MxBinderSdkCoreWrapper() {}

    /**
     * With no KeyChainStore set this returns an empty string, not null.
     */
    public String GetDBPassFromKeyChain(String account) {
        Logger2.info(TAG, "GetDBPassFromKeyChain start");
        if (this.keyChainStore != null) {
            return this.keyChainStore.getValue(account);
        } else {
            return "";
        }
    }

    /**
     * With no FileDescriptorProvider set this returns an empty string.
     */
    public String GetFileDescriptor(String path) {
        Logger2.info(TAG, "GetFileDescriptor start");
        if (this.fileDescriptorProvider != null) {
            return this.fileDescriptorProvider.getFileDescriptor(path);
        } else {
            return "";
        }
    }

    /**
     * Reports false when no KeyChainStore is set, otherwise the store's own result.
     */
    public boolean RemoveDBPassFromKeyChain(String account) {
        Logger2.info(TAG, "RemoveDBPassFromKeyChain start");
        if (this.keyChainStore != null) {
            return this.keyChainStore.removeValue(account);
        } else {
            return false;
        }
    }

    /**
     * Reports false when no KeyChainStore is set; the store decides success otherwise.
     */
    public boolean SetDBPassToKeyChain(String account, String password) {
        Logger2.info(TAG, "SetDBPassToKeyChain start");
        if (this.keyChainStore != null) {
            return this.keyChainStore.setValue(account, password);
        } else {
            return false;
        }
    }

    /**
     * Succeeds exactly when nativeInit hands back a nonzero handle.
     */
    @Override
    public boolean initialize(
            String libPath, String appName, String cachePath,
            String domainUrl, String domainWss, boolean crossDcEnabled,
            String resourceUrlCn, String resourceUrlUs, boolean longConnectionPushOff,
            boolean subscriptionDataOff, String domainEmail, boolean ignoreBadCert,
            String certOrganization, String certCommonName, boolean sslEnabled, String certPath) {
        Logger2.info(TAG, "nativeLibraryDir=" + libPath);
        // The native call takes domainWss before domainUrl, the reverse of this method's parameters.
        // The proxy is off here, with the proxy settings passed as false, 0 or empty
        // strings.
        nativePointer = nativeInit(libPath, appName, cachePath, domainWss, domainUrl, crossDcEnabled,
                resourceUrlCn, resourceUrlUs, longConnectionPushOff, subscriptionDataOff, domainEmail, false, false, false, false, false, 0, "", 0, false, "", "",
                ignoreBadCert, certOrganization, certCommonName, sslEnabled, certPath);

        // A zero handle leaves the wrapper uninitialized, so later calls short-circuit with their
        // failure values.
        return nativePointer != 0;
    }

    /**
     * Unlike initialize, this always passes proxyEnabled as true.
     */
    @Override
    public boolean initializeAdvanced(
            String libPath, String appName, String cachePath,
            String domainUrl, String domainWss, boolean crossDcEnabled,
            String resourceUrlCn, String resourceUrlUs, boolean longConnectionPushOff,
            boolean subscriptionDataOff, String domainEmail, boolean httpProxyEnabled,
            boolean socks5ProxyEnabled, boolean httpsProxyEnabled, boolean proxySuccessful,
            int proxyTryCount, String proxyHost,
            int proxyPort, boolean proxyAuthRequired, String proxyUsername,
            String proxyPassword, boolean ignoreBadCert, String certOrganization,
            String certCommonName, boolean sslEnabled, String certPath) {
        Logger2.info(TAG, "nativeLibraryDir=" + libPath);
        // Same native entry as initialize, but with the proxy flag true and the caller's
        // proxy settings passed through.
        nativePointer = nativeInit(libPath, appName, cachePath, domainWss, domainUrl, crossDcEnabled,
                resourceUrlCn, resourceUrlUs, longConnectionPushOff, subscriptionDataOff, domainEmail, true, httpProxyEnabled, socks5ProxyEnabled, httpsProxyEnabled, proxySuccessful, proxyTryCount, proxyHost, proxyPort, proxyAuthRequired, proxyUsername, proxyPassword, ignoreBadCert, certOrganization, certCommonName, sslEnabled, certPath);

        return nativePointer != 0;
    }

    /**
     * Unlike initializeAdvanced, here the caller's proxyEnabled is passed through, so a reconnect
     * can also turn the proxy off.
     */
    @Override
    public long reconnectWithProxy(
            boolean proxyEnabled, boolean httpProxyEnabled, boolean socks5ProxyEnabled,
            boolean httpsProxyEnabled, boolean proxySuccessful, int proxyTryCount,
            String proxyHost, int proxyPort, boolean proxyAuthRequired,
            String proxyUsername, String proxyPassword) {
        // Returns -1, RET_INVALID's value, when no native instance exists.
        if (nativePointer == 0) {
            Logger2.error(TAG, "sendRequest invalid native pointer");
            return ReturnCode.RET_INVALID.getValue();
        }

        return nativeReconnectWithProxy(nativePointer, proxyEnabled,
                httpProxyEnabled, socks5ProxyEnabled, httpsProxyEnabled, proxySuccessful, proxyTryCount,
                proxyHost, proxyPort, proxyAuthRequired, proxyUsername, proxyPassword);
    }

    /**
     * Returns null both for a null objectId or propName and for a missing handle; arguments are
     * checked before the handle.
     */
    @Override
    public String getPropertyStringValue(String objectId, String objectType, String propName) {
        if (propName == null || objectId == null) {
            Logger2.error(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return null;
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "getPropertyStringValue invalid native pointer");
            return null;
        }

        // A null objectType is sent as an empty string so the native side never receives null for
        // it.
        if (objectType == null) {
            objectType = "";
        }
        return nativeGetPropertyStringValue(nativePointer, objectId, objectType, propName);
    }

    /**
     * Repeat calls are harmless: the handle is zeroed after nativeUninit, so the native release
     * runs only once, while the listener map is cleared every time.
     */
    @Override
    public void cleanup() {
        Logger2.info(TAG, "cleanup mNativePointer=" + nativePointer);
        if (nativePointer != 0) {
            nativeUninit(nativePointer);
            nativePointer = 0;
        }

        responseListeners.clear();
    }

    /**
     * Returns -1 for bad arguments or no handle, the same number a real property could hold.
     */
    @Override
    public long getPropertyLongValue(String objectId, String objectType, String propName) {
        if (propName == null || objectId == null) {
            Logger2.error(TAG, "getPropertyLongValue invalid objectId or propertyName!");
            return -1;
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "getPropertyLongValue invalid native pointer");
            return -1;
        }

        if (objectType == null) {
            objectType = "";
        }
        return nativeGetPropertyUInt64Value(nativePointer, objectId, objectType, propName);
    }

    /**
     * Returns -1 for bad arguments or no handle.
     */
    @Override
    public int getPropertyIntValue(String objectId, String objectType, String propName) {
        if (propName == null || objectId == null) {
            Logger2.error(TAG, "getPropertyIntValue invalid objectId or propertyName!");
            return -1;
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "getPropertyIntValue invalid native pointer");
            return -1;
        }

        if (objectType == null) {
            objectType = "";
        }
        return nativeGetPropertyIntValue(nativePointer, objectId, objectType, propName);
    }

    /**
     * false is returned both on failure and for a property that is actually false.
     */
    @Override
    public boolean getPropertyBoolValue(String objectId, String objectType, String propName) {
        if (propName == null || objectId == null) {
            Logger2.error(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
            return false;
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "getPropertyBoolValue invalid native pointer");
            return false;
        }

        if (objectType == null) {
            objectType = "";
        }
        return nativeGetPropertyBoolValue(nativePointer, objectId, objectType, propName);
    }

    /**
     * Returns null on bad arguments or no handle; otherwise a new list.
     */
    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String objectType, String propName) {
        if (propName == null || objectId == null) {
            Logger2.error(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
            return null;
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "getPropertyStringArrayValue invalid native pointer");
            return null;
        }

        if (objectType == null) {
            objectType = "";
        }

        // Copies the native array in order into a fresh ArrayList, so an empty native array gives
        // an empty list.
        ArrayList<String> ids = new ArrayList<>();
        String[] filterIds = nativeGetPropertyStringArrayValue(nativePointer, objectId, objectType, propName);
        for (String filterId : filterIds) {
            ids.add(filterId);
        }
        return ids;
    }

    /**
     * Only logs the requested level; no native call is made and no state changes.
     */
    @Override
    public void setLogLevel(int level) {
        Logger2.info(TAG, "setLogLevel to level=" + level);
    }

    /**
     * Replaces any earlier provider; passing null makes onGetRecurrenceEvents return null.
     */
    @Override
    public void setRecurrenceProvider(RecurrenceProvider recurrenceProvider) {
        this.recurrenceProvider = recurrenceProvider;
    }

    /**
     * Passing null makes the keychain methods fall back to an empty string or false.
     */
    @Override
    public void setKeyChainStore(KeyChainStore keyChainStore) {
        this.keyChainStore = keyChainStore;
    }

    /**
     * Passing null makes GetFileDescriptor return an empty string.
     */
    @Override
    public void setFileDescriptorProvider(FileDescriptorProvider fileDescriptorProvider) {
        this.fileDescriptorProvider = fileDescriptorProvider;
    }

    /**
     * Null or empty ids are logged and ignored; a null listener is stored but onResponse then
     * skips it.
     */
    @Override
    public void registerOnResponseListener(String requestId, ResponseListener listener) {
        if (!StringUtils.isEmpty(requestId)) {
            Logger2.info(TAG, "registerOnResponseListener add requestId=" + requestId);
            responseListeners.put(requestId, listener);
        } else {
            Logger2.warning(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    /**
     * Null or empty ids are only logged, leaving the map untouched.
     */
    @Override
    public void unregisterOnResponseListener(String requestId) {
        if (!StringUtils.isEmpty(requestId)) {
            Logger2.info(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            responseListeners.remove(requestId);
        } else {
            Logger2.warning(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }

    /**
     * A null request or id, or a missing handle, yields a Response with RET_INVALID and empty
     * data.
     */
    @Override
    public Response sendRequest(String request, String requestId, boolean isBinary) {
        if(logRequests)
            Logger2.info(TAG, "sendRequest request="+ request + "  requestId=" + requestId);

        if (request == null || requestId == null) {
            Logger2.error(TAG, "sendRequest invalid Request or requestId");
            return new Response(ReturnCode.RET_INVALID.getValue(), "");
        }

        if (nativePointer == 0) {
            Logger2.error(TAG, "sendRequest invalid native pointer");
            return new Response(ReturnCode.RET_INVALID.getValue(), "");
        }

        String data;
        if (isBinary) {
            // String.getBytes() encodes with the platform default charset.
            byte[] binaryData = request.getBytes();
            data = nativeSendBinaryRequest(nativePointer, binaryData, requestId);
        } else {
            data = nativeSendRequest(nativePointer, request, requestId);
        }
        // Native result has the form "[code]data"
        int split = data.indexOf("]");
        // Trace: "[10000]abc" has ']' at index 6, so the code is substring(1,6) = "10000" and the
        // data is substring(7) = "abc", giving RET_DONE.
        String sCode = data.substring(1, split);
        String sData = data.substring(split + 1);

        // Parsed as long, then narrowed to int for the Response constructor; an unlisted code such
        // as "[7]" becomes RET_INVALID.
        long lCode = Long.parseLong(sCode);
        return new Response((int) lCode, sData);
    }

    /**
     * false without a handle; with one, only a native result of -1 counts as failure.
     */
    @Override
    public boolean setReachabilityNetworkStatus(int status) {
        if (nativePointer == 0) {
            Logger2.error(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return false;
        }

        long ret = nativeSetReachabilityNetworkStatus(nativePointer, status);
        return ret != -1;
    }

    /**
     * The provider takes rrule before start, so the two are reordered when forwarding; without a
     * provider this returns null.
     */
    public long[] onGetRecurrenceEvents(String timezone, long start, String rrule, long periodStart, long periodEnd) {
        Logger2.info(TAG, "onGetRecurrenceEvents timezone=" + timezone + " start=" + start + " rrule=" + rrule + " periodStart=" + periodStart + " periodEnd=" + periodEnd);
        if (recurrenceProvider != null) {
            return recurrenceProvider.getRecurrenceEvents(timezone, rrule, start, periodStart, periodEnd);
        } else {
            return null;
        }
    }

    /**
     * The listener stays registered after delivery, so every response for that id reaches it until
     * unregistered; with no listener, the response is only logged.
     */
    public void onResponse(String response, String requestId) {
        Logger2.info(TAG, "onResponse response=" + response + " requestId=" + requestId);
        ResponseListener listener = responseListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(response, requestId);
        }
    }

    /**
     * Returns the handle stored in nativePointer; the wrapper treats 0 as failure.
     */
    private native long nativeInit(
            String libPath, String appName, String cachePath,
            String domainWss, String domainUrl, boolean crossDcEnabled,
            String resourceUrlCn, String resourceUrlUs, boolean longConnectionPushOff,
            boolean subscriptionDataOff, String domainEmail, boolean proxyEnabled,
            boolean httpProxyEnabled, boolean socks5ProxyEnabled, boolean httpsProxyEnabled,
            boolean proxySuccessful, int proxyTryCount, String proxyHost, int proxyPort,
            boolean proxyAuthRequired, String proxyUsername, String proxyPassword,
            boolean ignoreBadCert, String certOrganization, String certCommonName,
            boolean sslEnabled, String certPath
    );
    private native long nativeReconnectWithProxy(long nativePointer,
            boolean proxyEnabled, boolean httpProxyEnabled, boolean socks5ProxyEnabled,
            boolean httpsProxyEnabled, boolean proxySuccessful, int proxyTryCount,
            String proxyHost, int proxyPort, boolean proxyAuthRequired,
            String proxyUsername, String proxyPassword);
    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String objectType, String propName);
    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String objectType, String propName);
    private native String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String objectType, String propName);
    /**
     * Called only from cleanup, and only with a nonzero handle.
     */
    private native void nativeUninit(long nativePointer);
    private native String nativeSendRequest(long nativePointer, String request, String requestId);
    /**
     * Receives the request's bytes; the result uses the same "[code]data" form as
     * nativeSendRequest.
     */
    private native String nativeSendBinaryRequest(long nativePointer, byte[] request, String requestId);

    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String objectType, String propName);

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String objectType, String propName);

    /**
     * sendRequest reads -1 from this as failure.
     */
    private native long nativeSetReachabilityNetworkStatus(long nativePointer, int status);
}
