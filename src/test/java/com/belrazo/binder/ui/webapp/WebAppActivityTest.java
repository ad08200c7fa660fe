/*
 * Builds WebAppActivity from an intent with url, title, from and type extras, using the configured
 * server's web app URL after CoreTestSupport.startApp. With a title, the web view must have loaded
 * exactly that URL. With an empty title, the activity must be finishing right after setup.
 */
package com.belrazo.binder.ui.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A web app opens its page in the web view; without a title the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAppActivityTest {

    /**
     * from is empty and type fixed at 20 in both cases, so only url and title differ between them.
     */
    private static Intent intent(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", "");
        intent.putExtra("type", 20);
        return intent;
    }

    @Test
    public void opensThePageAndRefusesAMissingTitle() {
        CoreTestSupport.startApp();
        BinderSdkManager manager = BinderSdkManager.getInstance();
        // the portal page of the configured server
        String url = manager.getWebAppUrl();
        ActivityController<WebAppActivity> controller = Robolectric.buildActivity(WebAppActivity.class, intent(url, "Portal")).setup();
        WebView webView = controller.get().findViewById(R.id.webapp_webview);
        // getLastLoadedUrl is Robolectric's record of the last loadUrl call, so no page is
        // fetched.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebAppActivity untitled = Robolectric.buildActivity(WebAppActivity.class, intent(url, "")).setup().get();
        assertTrue(untitled.isFinishing());
    }
}
