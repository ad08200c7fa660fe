/*
 * Displays one web app page in a WebView under an ActionBarView, using the URL, title and "from"
 * text of the presenter's WebAppConfig. setPresenter must be called before the view is created,
 * because onViewCreated loads the configured URL through openUrl. openUrl sets the action bar
 * first, then runs WebAppUtils.setup and loads the URL. A left-button click is passed to the
 * BackListener set by the hosting activity. Links with http or https schemes stay in the WebView,
 * and other schemes go to the system as ACTION_VIEW intents.
 */
package com.belrazo.binder.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class WebAppFragment extends BaseFragment2 implements WebAppView {
    private static final String WEB_APP_TAG = WebAppFragment.class.getSimpleName();

    /**
     * Protected so that ActionBarWebAppFragment can change the left button; it is null until
     * onViewCreated.
     */
    protected ActionBarView actionBar;
    private WebView webView;
    private BackListener backListener;
    private WebAppPresenter presenter;

    public interface BackListener {
        void onBack();
    }

    private final OnClickListener actionBarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a click on a view whose id is btn_left_text reaches backListener; other ids, or
            // a null listener, do nothing.
            switch (v.getId()) {
                case R.id.btn_left_text:
                    if (backListener != null) {
                        backListener.onBack();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                // Returning false lets the WebView handle a null URL itself.
                return false;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            } else {
                try {
                    // Example: a tel: link goes to whatever app handles it. If no activity
                    // matches, startActivity throws, and returning false lets the WebView try the
                    // URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.d(WEB_APP_TAG, "shouldOverrideUrlLoading: unable to handle " + url);
                    return false;
                }
            }
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                // Hides the base fragment's progress indicator only on the final 100% report.
                hideProgress();
            }
        }
    };

    /**
     * subtitle is the config's "from" text. null hides the left button; any other value, including
     * "", becomes its text.
     */
    private void updateActionBar(String title, String subtitle) {
        actionBar.setTitle(title);
        if (subtitle == null) {
            actionBar.hideLeftButton();
        } else {
            actionBar.setLeftButtonText(subtitle);
        }
        actionBar.hideRightButton();
    }

    /**
     * Reads the presenter's current config, so after the activity attaches a new presenter this
     * loads the new URL, title and from text.
     */
    public void reload() {
        openUrl(presenter.getConfig().getUrl(), presenter.getConfig().getTitle(), presenter.getConfig().getFrom());
    }

    @Override
    public void openNewUrl(String url, String title) {
        // Loads the requested page in this same WebView with an empty subtitle. The presenter's
        // config is unchanged, so a later reload returns to the configured URL.
        openUrl(url, title, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment, its presenter and its back listener when the activity is recreated
        // after a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webapp, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed in both onDestroy and onDestroyView; clearing the field makes
        // the second call do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is set in onViewCreated and cleared in onDestroyView, so this relies on the view
        // existing at pause and resume.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.webapp_action_bar);
        actionBar.setOnClickListener(actionBarClickListener);

        webView = (WebView) view.findViewById(R.id.webapp_webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // JavaScript is enabled for every page here, including configs for which setup returns
        // early.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Initial load; presenter must already be set by the activity's attach call.
        openUrl(presenter.getConfig().getUrl(), presenter.getConfig().getTitle(), presenter.getConfig().getFrom());
    }

    @Override
    public void setPresenter(WebAppPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces any earlier listener; the hosting activity chooses between finishing and switching
     * fragments.
     */
    public void setBackListener(BackListener listener) {
        backListener = listener;
    }

    private void openUrl(String url, String title, String subtitle) {
        updateActionBar(title, subtitle);

        // setup writes cookies for the presenter's configured URL, not for the url argument, so
        // pages from openNewUrl get the configured host's cookies. If setup throws, the load is
        // skipped and the error is printed.
        try {
            WebAppUtils.setup(getContext(), webView, presenter);
            webView.loadUrl(url);
            Log.d(WEB_APP_TAG, "openUrl: load url({})", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
