/*
 * Adds QQ and Weibo login buttons to the signup form built by the base login fragment. a()
 * registers the fragment on the bus and initialises the Weibo and Tencent login helpers, and z()
 * unregisters it. A button click starts the matching helper's login. The helper's result comes
 * back as a bus event: an authorized result goes to the shared signInController with a loading
 * dialog shown, and a failure shows a toast.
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

public class SignupFragment extends BaseLoginFragment {

	private static final String TAG = SignupFragment.class.getSimpleName();
    private static Logger log = LoggerFactory.getLogger(SignupFragment.class);

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Registration comes before any login can start, so that the helpers' auth events are
		// received.
		BusManager.getInstance().register(this);
		WeiboLogin.getInstance().init(AppContext.getAppContext());
		TencentLogin.getInstance().init(AppContext.getAppContext());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_signup;
	}

	@Override
	protected void initThirdPartyLoginButtons(View v) {
        log.debug("onInitThirdPartyLoginButton");
		// Neither button lookup is null-checked, so the view passed in must contain both buttons.
		Button btn = (Button) v.findViewById(R.id.btn_qq_login);
		btn.setOnClickListener(this);
		
		btn = (Button) v.findViewById(R.id.btn_weibo_login);
		btn.setOnClickListener(this);

	}

	@Override
	public void z() {
		super.z();
		// Unregistering here stops bus events once z() has run.
		BusManager.getInstance().unregister(this);
	}

	//
	// Login with weibo
	//
	@Subscribe
	public void onWeiboEvent(WeiboAuthEvent event) {
		int eventCode = event.getType();
		// Event types other than 1 and 2 are ignored; the same holds in onTencentEvent.
		switch (eventCode) {
		// authorized
		case 1:
			onWeiboAuth2(event);
			break;
		// authorization failed
		case 2:
			onWeiboAuthFailed(event);
			break;
		}
	}
	
	//
	// Login with Tencent.
	//
	@Subscribe
	public void onTencentEvent(TencentAuthEvent event) {
		int eventCode = event.getType();
		switch(eventCode) {
		// authorized
		case 1:
			onTencentAuth2(event);
			break;
		// authorization failed
		case 2:
			onTencentAuthFailed(event);
			break;
		}
	}

	private void onWeiboAuth2(WeiboAuthEvent event) {
		log.debug("onWeiboAuth(), token = " + event.getAccessToken() + ", " + "uid = " + event.getUid());
		// The loading dialog is shown only once both the controller and the token are present.
		if(signInController == null) {
			return;
		}
		
		com.h.a.a.a_2 token = event.getAccessToken();
		// A null token shows the failure toast. Otherwise the uid and the token's string go to
		// loginWithWeibo while the loading dialog shows.
		if (token == null) {
			log.error("onWeiboAuth(), login failed");
			NavigationUtils.showToast(AppContext.getAppContext(), R.string.Login_failed);
		} else {
			LoadingDialog.show(l());
			String uid = event.getUid();
			String atoken = token.b();
			signInController.loginWithWeibo(uid, atoken);
        }
	}

	private void onWeiboAuthFailed(WeiboAuthEvent event) {
        NavigationUtils.showToast(AppContext.getAppContext(), R.string.Login_failed);
	}
	
	private void onTencentAuthFailed(TencentAuthEvent event) {
		NavigationUtils.showToast(AppContext.getAppContext(), R.string.Login_failed);
	}

	private void onTencentAuth2(TencentAuthEvent event) {
		log.debug("onTencentAuth(), token = " + event.getToken());

		if(signInController == null) {
			return;
		}
		
		TencentToken token = event.getToken();
		// Unlike the Weibo path, a null token here does nothing and shows no toast. openId is
		// turned into a string before the call.
		if (token != null) {
			LoadingDialog.show(l());
			signInController.loginWithTencent(String.valueOf(token.openId), token.accessToken, "YOUR_TENCENT_APP_ID");
		}

	}

    @Override
    public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_qq_login) {	
			startTencentLogin();
		} else if(id == R.id.btn_weibo_login) {
			startWeiboLogin();
		} else {
			// Clicks on anything other than the two social buttons go to the base class.
			super.onClick(v);
		}
	}

	private void startWeiboLogin() {
		// l() is passed to the helper, and the outcome returns later through onWeiboEvent.
		WeiboLogin.getInstance().login(l());
	}
	
	private void startTencentLogin() {
        TencentLogin.getInstance().login(l());
	}
	
}
