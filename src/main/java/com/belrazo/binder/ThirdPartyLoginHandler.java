/*
 * Drives QQ and Weibo sign-in for a login fragment and passes each result to the SignupPresenter
 * given to attachView. onCreate keeps the fragment and initialises both login managers,
 * onViewCreated wires the two buttons to onClick, and onClick starts the chosen login. A QQ result
 * returns through onActivityResult to qqListener, which saves the token before forwarding it;
 * Weibo reports through a listener set on each click. onDestroy drops the fragment, so clicks must
 * fall between onCreate and onDestroy.
 */
package com.belrazo.binder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.login.SignupPresenter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.auth.tencent.NoOpUiListener;
import app.auth.tencent.TencentLoginManager;
import app.auth.tencent.TencentSessionStore;
import app.auth.tencent.TencentToken;
import app.auth.weibo.WeiboLoginManager;

import org.json.JSONObject;

public class ThirdPartyLoginHandler implements FragmentPresenterView, View.OnClickListener
{
	private static final String logTag = ThirdPartyLoginHandler.class.getSimpleName();
	/**
	 * May be null. Both success paths check it before forwarding, so without an attached presenter
	 * a login result is dropped, though the QQ token is still saved.
	 */
	private SignupPresenter loginCallback; // registered from UI part.
	private Fragment fragment;

	/**
	 * QQ Login callback.
	 */
	private IUiListener qqListener = new NoOpUiListener()
	{
		@Override
		public void onComplete(Object jsonObject)
		{

			Log.i(logTag, "onComplete()");
			// The base listener runs first. Only a JSONObject result is turned into a token and
			// stored using the application context.
			super.onComplete(jsonObject);
			if (jsonObject instanceof JSONObject)
			{
				final TencentToken token = new TencentToken((JSONObject) jsonObject);
				TencentSessionStore.saveToken(BinderSdkManager.getInstance().getApplication(), token);
				if (loginCallback != null)
				{
					loginCallback.loginWithQQ(token.openId, token.token, "YOUR_QQ_APP_ID");
				}
			}
		}

		@Override
		public void onError(UiError uiError)
		{
			// Logs the error code, message and detail and shows a generic failure toast; the
			// presenter is not told.
			Log.i(logTag, String.format("onError(), error code: %d, message: %s, details: %s", uiError.errorCode, uiError.errorMessage, uiError.errorDetail));
			NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Login_failed);
		}
	};

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.btn_weibo_login:
				// Each click sets a new listener on the shared Weibo manager, replacing the
				// previous one.
				WeiboLoginManager.getInstance().setListener(new WeiboLoginManager.WeiboLoginListener()
				{
					@Override
					public void onSuccess()
					{
						// Weibo success goes to loginWithWeibo, not to loginWithQQ as QQ
						// does.
						if (loginCallback != null)
						{
							loginCallback.loginWithWeibo(WeiboLoginManager.getInstance().getUid(), WeiboLoginManager.getInstance().getAccessToken());
						}
					}

					@Override
					public void onError(int i, String s)
					{
						NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Login_failed);
					}
				});
				// Uses the stored fragment's activity, so onCreate must have run and onDestroy
				// must not have run yet.
				WeiboLoginManager.getInstance().login(fragment.getActivity());
				break;
			case R.id.btn_qq_login:
				TencentLoginManager.getInstance().login2(fragment, qqListener);
				break;
			default:
				break;
		}
	}

	@Override
	public void attachView(SignupPresenter loginCallback)
	{
		this.loginCallback = loginCallback;
	}

	@Override
	public void onCreate(Fragment fragment, Bundle savedInstanceState)
	{
		this.fragment = fragment;
		TencentLoginManager.getInstance().init(BinderSdkManager.getInstance().getApplication());
		WeiboLoginManager.getInstance().init(BinderSdkManager.getInstance().getApplication());
	}

	@Override
	public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState)
	{
		Button weibo = view.findViewById(R.id.btn_weibo_login);
		weibo.setOnClickListener(this);
		view.findViewById(R.id.btn_qq_login).setOnClickListener(this);

	}

	@Override
	public void onResume(Fragment fragment)
	{

	}

	@Override
	public void onDestroy(Fragment fragment)
	{
		this.fragment = null;
	}

	@Override
	public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data)
	{
		// Only the QQ login request code is passed on; Tencent then delivers the result to
		// qqListener.
		if (requestCode == Constants.REQUEST_LOGIN)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}
	}

	@Override
	public void logoutThirdParty()
	{
		// Logs out of both services, whichever one was used.
		TencentLoginManager.getInstance().logout();
		WeiboLoginManager.getInstance().logout();

	}
}
