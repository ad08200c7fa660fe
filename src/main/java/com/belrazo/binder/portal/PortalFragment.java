/*
 * Shows a fixed web page in a tab under a titled action bar whose buttons are hidden. onCreateView
 * sets the layout and then calls setupWebView, which must come after setContentView because it
 * looks its views up in that layout. JavaScript is enabled, and on API 19 and above cached content
 * is preferred over the network.
 */
package com.belrazo.binder.portal;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Tab fragment that shows a web page in a WebView. Its content is built in onCreateView rather
 * than onCreateView.
 */
public class PortalFragment extends BaseFragment2 implements View.OnClickListener {
    private WebView webView;
    private ActionBarView actionBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Portal);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        webView = (WebView) super.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it is stale and goes to the network
        // only when none exists.
        if (Build.VERSION.SDK_INT >= 19)
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Every link is loaded in this same WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl("http://baidu.com");
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_tab_portal);
        setupWebView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
