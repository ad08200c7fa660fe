/*
 * Receives string messages that page script posts through a WebView JavaScript interface. A JSON
 * message whose action is openApp has the url and title from its data object forwarded to the
 * owning WebAppView.
 */
package com.belrazo.binder.ui.webapp;

import android.webkit.JavascriptInterface;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageBridge {
    private final static String BRIDGE_TAG = "PostMessageBridge";

    private final WebAppView view;

    PostMessageBridge(WebAppView view) {
        this.view = view;
    }

    /**
     * Runs on a WebView thread, not the UI thread. Example:
     * {"action":"openApp","data":{"title":"T","url":"u"}} calls view.openNewUrl("u", "T").
     */
    @JavascriptInterface
    public void onMessagePosted(String message) {
        Log.d(BRIDGE_TAG, "onMessagePosted: message={}", message);

        // Non-JSON text or a missing action, data, title or url key raises JSONException, which is
        // printed, and nothing is opened.
        try {
            JSONObject jsonObject = new JSONObject(message);
            final String action = jsonObject.getString("action");
            if (!"openApp".equals(action)) {
                Log.w(BRIDGE_TAG, "Malformed message, action is not {}", "openApp");
                return;
            }

            final JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                final String title = data.getString("title");
                final String url = data.getString("url");
                view.openNewUrl(url, title);
            } else {
                Log.w(BRIDGE_TAG, "onMessagePosted: invalid message={}", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
