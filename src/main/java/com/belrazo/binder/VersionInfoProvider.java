/*
 * Reports a fixed version code and label through a new anonymous Labeled on each call. The code
 * equals the one ConfigProviderFactory returns.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.HasVersionProvider;
import com.belrazo.binder.ui.app.Labeled;

public class VersionInfoProvider implements HasVersionProvider
{

	@Override
	public Labeled getVersionProvider()
	{
		return new Labeled()
		{
			@Override
			public int getCode()
			{
				return 21071308;
			}

			@Override
			public String getLabel()
			{
				return "6.0.47";
			}

		};
	}
}
