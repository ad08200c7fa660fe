package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for the server's own pages (reset password and the like): enhanced, it runs their
 * scripts and storage and keeps links inside the view.
 */
public class EnhancedWebView extends WebView {
    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnhanced(boolean enhanced) {
        getSettings().setJavaScriptEnabled(enhanced);
        getSettings().setDomStorageEnabled(enhanced);
        setWebViewClient(enhanced ? new WebViewClient() : null);
    }
}
