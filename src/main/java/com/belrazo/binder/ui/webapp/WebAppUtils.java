/*
 * Prepares a WebView for pages whose config needs the session. It tags the user agent and writes
 * user id and token cookies for the configured URL's host. It also exposes an IpcMap and the
 * presenter's PostMessageBridge to page script. Both fragments call setup before loading a URL.
 */
package com.belrazo.binder.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URL;

import com.belrazo.core.subscription.IpcMap;

import org.json.JSONException;

public class WebAppUtils {
    private static void appendUserAgent(WebSettings setting, String extra) {
        String old = setting.getUserAgentString();
        // Calling setup before every load would otherwise append the suffix again each time.
        if (old != null && old.contains(extra)) {
            return;
        }
        setting.setUserAgentString(old + " " + extra);
    }

    private static String getUserAgentSuffix() {
        return "Portal(Android)/6.0.29";
    }

    public static void setup(Context context, WebView webView, WebAppPresenter presenter) throws
            Exception {
        // session data is only shared with pages that are configured for it
        if (!presenter.getConfig().needsSession()) {
            return;
        }

        appendUserAgent(webView.getSettings(), getUserAgentSuffix());
        syncCookies(context, webView, presenter);
        addJavascriptBridge(webView, presenter);
    }

    private static void syncCookies(Context context, WebView webView, WebAppPresenter presenter) {
        String url = presenter.getConfig().getUrl();
        String domain = url;
        try {
            // Example: for a URL whose host is a.b, the domain attribute becomes
            // "domain=a.b;path=/". If the URL cannot be parsed, the whole url string is used as
            // the domain.
            URL urlObj = new URL(url);
            domain = urlObj.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String defaultAttr = "domain=" + domain + ";path=/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears every cookie without an expiry, including the c_user and token cookies from an
        // earlier setup, before writing the current ones.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, "c_user=" + presenter.getUserId() + ";" + defaultAttr);
        cookieManager.setCookie(url, "token=" + presenter.getToken() + ";" + defaultAttr);
        // API 21 and later persist cookies with flush. Older versions use CookieSyncManager, which
        // must be created before getInstance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private static void addJavascriptBridge(WebView webView, WebAppPresenter presenter) throws
            JSONException {
        IpcMap ipcMap = new IpcMap();
        // The entry names the object and method that page script reaches through the bridge added
        // below under the same object name.
        ipcMap.addEntry("appIntegration", "android_object_postMessageListener.onMessagePosted", null);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(ipcMap, ipcMap.getInterfaceName());
        // Uses the presenter's bridge, so attach must have run first; page script calls
        // onMessagePosted on this object.
        webView.addJavascriptInterface(presenter.getBridge(), "android_object_postMessageListener");
    }
}
