/*
 * Shows the URL supplied by BinderSdkManager in a WebView, under an action bar that carries only a
 * title. The constructor builds a WebAppConfig and presenter and attaches itself, so presenter is
 * set before onCreateView reads the config. Every navigation stays inside the WebView. The
 * progress indicator shown at the start of loading is hidden when the page reports 100%. URLs
 * posted by page script open a separate WebAppActivity, but only while this fragment is visible to
 * the user.
 */
package com.belrazo.binder.ui.webapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.subscription.SubscriptionRegistry;
import com.belrazo.util.Log;

public class EmbeddedWebAppFragment extends BaseFragment2 implements WebAppView {
    private final static String EMBEDDED_TAG = EmbeddedWebAppFragment.class.getSimpleName();

    private WebView webView;
    private WebAppPresenter presenter;
    /**
     * Mirrors the last setUserVisibleHint value; it starts false, so openNewUrl ignores requests
     * until the first hint says the fragment is visible.
     */
    private boolean userVisible = false;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL, whatever its scheme, is loaded in this same WebView; returning true tells
            // the WebView the navigation was handled here.
            view.loadUrl(url);
            return true;
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(EMBEDDED_TAG, "onConsoleMessage: line={}, msg={}",
                    consoleMessage.lineNumber(),
                    consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only the final 100% report hides the indicator that onCreateView shows after calling
            // loadUrl.
            if (newProgress == 100) {
                hideProgress();
            }
        }
    };

    @Override
    public void onFragmentPause() {
        Log.d(EMBEDDED_TAG, "onPauseLazy...");
        // webView is non-null only between onCreateView and destroy, so this relies on the pause
        // callback arriving while the view exists.
        webView.onPause();
    }

    @Override
    public void onFragmentResume() {
        Log.d(EMBEDDED_TAG, "onResumeLazy...");
        webView.onResume();
    }

    @Override
    public void setPresenter(WebAppPresenter presenter) {
        Log.d(EMBEDDED_TAG, "setPresenter...");
        this.presenter = presenter;
    }

    @Override
    public void openNewUrl(String url, String title) {
        Log.d(EMBEDDED_TAG, "openNewUrl(url={}, title={})...", url, title);
        // The config title becomes the new activity's "from" extra, which its WebAppFragment shows
        // as the left action-bar button text.
        if (userVisible) {
            WebAppActivity.start(getActivity(), url, presenter.getConfig().getTitle(), title);
        }
    }

    /**
     * attach calls setPresenter on this fragment and creates a PostMessageBridge bound to it, so
     * both exist before any view code runs.
     */
    public EmbeddedWebAppFragment() {
        WebAppConfig config = new WebAppConfig(true,
                BinderSdkManager.getInstance().getWebAppUrl(),
                BinderSdkManager.getLocalizedString(R.string.Embedded_App));
        new WebAppPresenterImpl(config, SubscriptionRegistry.getInstance().getFeatureGate())
                .attach(this);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_tab_portal);
        // Keeps this instance, and the presenter built in the constructor, when the host is
        // recreated after a configuration change.
        setRetainInstance(true);
        Log.d(EMBEDDED_TAG, "onCreateViewLazy...");

        ActionBarView actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        // Both buttons are hidden, so this fragment offers no back navigation of its own.
        actionBar.setTitle(presenter.getConfig().getTitle());
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        webView = (WebView) super.findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // setup runs before loadUrl so that cookies, the user agent and the script bridge are in
        // place for the first request; if setup throws, the page is not loaded and no progress
        // indicator is shown.
        try {
            WebAppUtils.setup(getContext(), webView, presenter);
            webView.loadUrl(presenter.getConfig().getUrl());
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed in both onDestroyView and onDestroy; clearing the field makes
        // whichever runs second do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(EMBEDDED_TAG, "onDestroy...");
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}
