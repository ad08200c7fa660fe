/*
 * Fragment that shows the password-reset web page inside an EnhancedWebView. The URL comes from
 * BinderSdkManager and is loaded when the view is created, and both the back button and the close
 * button finish the hosting activity. The web view is destroyed along with the fragment's view.
 */
package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;

public class ForgotPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    private TextView closeButton;
    private EnhancedWebView webView;

    @Override
    public void onClick(View v) {
        // Back and close do the same thing: there is no in-page navigation back through the web
        // history, so either one ends the activity.
        if (v.getId() == R.id.btn_back || v.getId() == R.id.close) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_forgot_password, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        closeButton = (TextView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        this.webView = (EnhancedWebView) view.findViewById(R.id.forgot_password_view);
        this.webView.setEnhanced(true);
        // The reset URL object is turned into a string on every view creation, so the page is
        // loaded again whenever the fragment's view is recreated.
        this.webView.loadUrl(BinderSdkManager.getInstance().getResetPasswordUrl().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child views are removed before destroy() so the web view holds none of them while it is
        // torn down.
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
