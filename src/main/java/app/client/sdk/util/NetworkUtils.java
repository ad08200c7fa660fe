/*
 * Reports the device's active network as none, Wi-Fi or mobile by asking ConnectivityManager for
 * the active NetworkInfo.
 */
package app.client.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as the SDK reports it to the core (BinderSdkImpl.updateNetworkType).
 */
public final class NetworkUtils {
    public enum NetState {
        NET_NO,
        NET_WIFI,
        NET_MOBILE
    }

    private NetworkUtils() {}

    public static NetState getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both end up as NET_NO.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as NET_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
    }
}
