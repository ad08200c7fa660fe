/*
 * Adds Weibo and QQ sign-in buttons to the base login screen. Clicks pass l() to the matching
 * login call, results come back as bus events, and a received token is handed to loginHandler
 * while a loading dialog is shown. Bus registration and both SDK initializations happen in a(),
 * registration ends in z(), and any other click is left to the base class.
 */
package com.belrazo.binder.landingpage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.AppContext;
import com.belrazo.binder.BusManager;
import com.belrazo.binder.R;
import com.belrazo.binder.social.tencent.TencentAuthEvent;
import com.belrazo.binder.social.tencent.TencentLogin;
import com.belrazo.binder.social.tencent.TencentToken;
import com.belrazo.binder.social.weibo.WeiboAuthEvent;
import com.belrazo.binder.social.weibo.WeiboLogin;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.widget.LoadingDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends BaseLoginFragment {
    private static Logger logger = LoggerFactory.getLogger(LoginFragment.class);

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Events posted before a() or after z() are not delivered to the handlers below.
        BusManager.getInstance().register(this);
        WeiboLogin.getInstance().init(AppContext.getContext());
        TencentLogin.getInstance().init(AppContext.getContext());
    }

    @Override
    public void z() {
        super.z();

        BusManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onWeiboEvent(WeiboAuthEvent event) {
        // Type 1 goes to the token handler and type 2 to the failure toast; other types are
        // ignored.
        switch (event.getType()) {
        case 1:
            onWeiboAuthResult(event);
            break;
        case 2:
            onWeiboLoginFailed(event);
            break;
        }
    }

    private void onWeiboLoginFailed(WeiboAuthEvent event) {
        NavigationUtils.showToast(AppContext.getContext(), R.string.Login_failed);
    }

    @Subscribe
    public void onTencentEvent(TencentAuthEvent event) {
        switch (event.getType()) {
        case 1:
            onTencentAuthResult(event);
            break;
        case 2:
            onTencentLoginFailed(event);
            break;
        }
    }

    private void onTencentLoginFailed(TencentAuthEvent event) {
        NavigationUtils.showToast(AppContext.getContext(), R.string.Login_failed);
    }

    private void onTencentAuthResult(TencentAuthEvent event) {
        logger.debug("onTencentAuth(), token received = " + (event.getToken() != null));
        // The loading dialog is shown only once both loginHandler and the token are present.
        if (loginHandler != null) {
            // A null token here is dropped without a toast, and a null loginHandler drops the
            // event silently.
            TencentToken tencentToken = event.getToken();
            if (tencentToken != null) {
                LoadingDialog.show(l());
                // openId is turned into text with String.valueOf before being passed along with
                // the access token.
                loginHandler.loginWithTencent(String.valueOf(tencentToken.openId), tencentToken.accessToken, "YOUR_QQ_APP_ID");
            }
        }
    }

    @Override
    protected void initViews(View root) {
        // weibo
        Button btn_weibo_login = (Button) root.findViewById(R.id.btn_weibo_login);
        // This fragment is the listener for both buttons, so their clicks arrive in onClick below.
        btn_weibo_login.setOnClickListener(this);
        // tencent
        View btn_qq_login = root.findViewById(R.id.btn_qq_login);
        btn_qq_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two social buttons go to the base class's onClick.
        int id = v.getId();
        if (id == R.id.btn_weibo_login) {
            startWeiboLogin();
        } else if (id == R.id.btn_qq_login) {
            startTencentLogin();
        } else {
            super.onClick(v);
        }
    }

    private void startTencentLogin() {
        TencentLogin.getInstance().login(l());
    }

    private void startWeiboLogin() {
        WeiboLogin.getInstance().login(l());
    }

    private void onWeiboAuthResult(WeiboAuthEvent event) {
        logger.debug("onWeiboAuth(), token received = " + (event.getToken() != null) + ", uid = " + event.getUid());
        // A null loginHandler drops the event without any message; otherwise the event's uid and
        // token.b() are passed to loginWithWeibo.
        if (loginHandler != null) {
            com.h.a.a.a_2 token = event.getToken();
            // A null token logs and shows the same toast as the failure event.
            if (token == null) {
                logger.error("onWeiboAuth(), login failed");
                NavigationUtils.showToast(AppContext.getContext(), R.string.Login_failed);
            } else {
                LoadingDialog.show(l());
                loginHandler.loginWithWeibo(event.getUid(), token.b());
            }
        }
    }
}
