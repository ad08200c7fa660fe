package com.belrazo.binder;

import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.ui.app.CacheStoreHolder;

public class LoginHandlerFactory implements CacheStoreHolder
{
	/**
	 * Each call returns a new handler; nothing is cached or shared.
	 */
	@Override
	public FragmentPresenterView getCacheStore()
	{
		// third-party login handler for QQ and Weibo.
		return new ThirdPartyLoginHandler();
	}
}
