/*
 * Declares the SDK core contract: initialize it plainly or with proxy settings, read typed
 * properties by object id, type and name, and send requests whose results come back as a Response.
 * A Response's integer code is mapped to a ReturnCode. Asynchronous answers reach the
 * ResponseListener registered under the same request id. Recurrence, keychain and file-descriptor
 * providers are plugged in through setters.
 */
package com.belrazo.isdk.core;

import java.util.ArrayList;

public interface MxBinderSdkCore {
    public enum ReturnCode {
        RET_DONE(10000),
        RET_PENDING(10001),
        RET_ERROR(10002),
        RET_INVALID(-1);

        private int value;

        ReturnCode(int value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants; any unmatched number yields RET_INVALID, e.g. 10001
         * gives RET_PENDING and 42 gives RET_INVALID, as does -1 itself.
         */
        static ReturnCode fromValue(int value) {
            for (ReturnCode retCode : ReturnCode.values()) {
                if (retCode.getValue() == value) {
                    return retCode;
                }
            }

            return RET_INVALID;
        }

        public int getValue() {
            return value;
        }
    }

    // MxBinder Return Structure
    class Response {

        private ReturnCode code;
        private String data;

        /**
         * The raw integer is not kept: any code outside the three known values collapses to
         * RET_INVALID, so callers only see the enum.
         */
        public Response(int iCode, String data) {
            this.code = ReturnCode.fromValue(iCode);
            this.data = data;
        }

        public ReturnCode getCode() {
            return code;
        }

        public String getData() {
            return data;
        }
    }

    interface ResponseListener {

        /**
         * requestId is the same id the listener was registered under, letting one listener serve
         * several ids.
         */
        void onResponse(String response, String requestId);
    }

    boolean initialize(String libPath, String appName, String cachePath,
            String domainUrl, String domainWss, boolean crossDcEnabled, String resourceUrlCn, String resourceUrlUs, boolean longConnectionPushOff,
            boolean subscriptionDataOff, String domainEmail, boolean ignoreBadCert, String certOrganization, String certCommonName,
            boolean sslEnabled, String certPath);

    boolean initializeAdvanced(String libPath, String appName, String cachePath,
            String domainUrl, String domainWss, boolean crossDcEnabled,
            String resourceUrlCn, String resourceUrlUs, boolean longConnectionPushOff,
            boolean subscriptionDataOff, String domainEmail,
            boolean httpProxyEnabled,
            boolean socks5ProxyEnabled,
            boolean httpsProxyEnabled,
            boolean proxySuccessful,
            int proxyTryCount,
            String proxyHost,
            int proxyPort,
            boolean proxyAuthRequired,
            String proxyUsername,
            String proxyPassword,
            boolean ignoreBadCert,
            String certOrganization,
            String certCommonName,
            boolean sslEnabled,
            String certPath);

    /**
     * Returns a long status; in the wrapper it is RET_INVALID's value, -1, when no native instance
     * exists.
     */
    long reconnectWithProxy(
            boolean proxyEnabled,
            boolean httpProxyEnabled,
            boolean socks5ProxyEnabled,
            boolean httpsProxyEnabled,
            boolean proxySuccessful,
            int proxyTryCount,
            String proxyHost,
            int proxyPort,
            boolean proxyAuthRequired,
            String proxyUsername,
            String proxyPassword);

    // Get String property for propName
    String getPropertyStringValue(String objectId, String objectType, String propName);

    // Get long property for propName
    long getPropertyLongValue(String objectId, String objectType, String propName);

    // Get int property for propName
    int getPropertyIntValue(String objectId, String objectType, String propName);

    // Get boolean property for propName
    boolean getPropertyBoolValue(String objectId, String objectType, String propName);

    // Get String array property for propName
    ArrayList<String> getPropertyStringArrayValue(String objectId, String objectType, String propName);

    //set RecurrenceProvider
    void setRecurrenceProvider(RecurrenceProvider recurrenceProvider);

    //set KeyChainStore
    void setKeyChainStore(KeyChainStore keyChainStore);

    void setFileDescriptorProvider(FileDescriptorProvider fileDescriptorProvider);

    //Debug printing
    void setLogLevel(int level);

    /**
     * One listener per request id; registering the id again replaces the earlier listener.
     */
    void registerOnResponseListener(String requestId, ResponseListener listener);

    void unregisterOnResponseListener(String requestId);

    /**
     * isBinary selects whether the request string is sent as bytes or as text.
     */
    Response sendRequest(String request, String requestId, boolean isBinary);

    boolean setReachabilityNetworkStatus(int status);

    void cleanup();
}
