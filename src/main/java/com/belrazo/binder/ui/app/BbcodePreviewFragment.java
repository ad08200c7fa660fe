/*
 * Full-screen preview that shows either an HTML string or a URL in a zoomable web view, with both
 * read from the fragment arguments, and a Close button in the action bar that finishes the hosting
 * activity. A non-empty "bbcode" argument always wins, "img_url" is used only when it is empty,
 * and with neither the web view stays empty.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.webnote.MXWebView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BbcodePreviewFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    /**
     * Returns null when the fragment has no arguments, which the isEmpty check in onViewCreated
     * treats the same as a missing value.
     */
    private String getBbcode() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("bbcode");
    }

    private String getImgUrl() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("img_url");
    }

    private MXWebView webView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean restoring) {
        // Shows the Close label on the right-hand action bar button, whose clicks arrive in
        // onClick.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView view) {
                view.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Finishes the whole hosting activity, not just this fragment.
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (MXWebView) view.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String bbcode = getBbcode();
        if (!TextUtils.isEmpty(bbcode)) {
            // loadData takes the string itself as the page body with no base URL.
            webView.loadData(bbcode, "text/html", "utf-8");
        } else {
            String imgUrl = getImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                webView.loadUrl(imgUrl);
            }
        }
    }
}
