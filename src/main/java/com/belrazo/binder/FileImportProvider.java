/*
 * Offers Dropbox and OneDrive as file import sources, using type id 170 for Dropbox and 150 for
 * OneDrive in every method. getItems lists each source whose boolean resource is enabled, and the
 * title and icon lookups map an id to its resources. openItem registers the matching cloud manager
 * with SessionManager, then opens the file browser activity.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.core.cloud.dropbox.DropboxLoginFragment;
import com.belrazo.binder.core.cloud.dropbox.DropboxManager;
import com.belrazo.binder.feature.files.onedrive.OneDriveFragment;
import com.belrazo.binder.feature.files.onedrive.OneDriveManager;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.PagerContract;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.SessionManager;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.ArrayList;
import java.util.List;

public class FileImportProvider implements PagerContract
{
	@Override
	public View createView(Fragment fragment, LayoutInflater inflater)
	{
		return null;
	}

	@Override
	public int getTitleResId(int typeId)
	{
		// Any id other than 150 or 170 yields 0, meaning no resource; getIconResId follows the
		// same rule.
		if (typeId == 150)
		{
			return R.string.OneDrive;
		}
		if (typeId == 170)
		{
			return R.string.Dropbox;
		}
		return 0;
	}

	@Override
	public int getIconResId(int typeId)
	{
		if (typeId == 150)
		{
			return R.drawable.cloud_onedrive;
		}
		if (typeId == 170)
		{
			return R.drawable.cloud_dropbox;
		}
		return 0;
	}

	@Override
	public List<AddFileOption> getItems()
	{
		// Dropbox is added before OneDrive. With both flags off, the list is empty.
		List<AddFileOption> items = new ArrayList();

		if (BooleanResourceCache.getInstance().isEnabled(R.bool.file_import_entry_dropbox))
		{
			AddFileOption dropboxFileOption = new AddFileOption(170, false);
			items.add(dropboxFileOption);
		}

		if (BooleanResourceCache.getInstance().isEnabled(R.bool.file_import_one_drive))
		{
			AddFileOption oneDriveFileOption = new AddFileOption(150, false);
			items.add(oneDriveFileOption);
		}
		return items;
	}

	@Override
	public void release()
	{

	}

	@Override
	public void openItem(Context context, int typeId, Bundle bundle)
	{
		if (typeId == 170)
		{
			// The manager is registered on every open, before the login check. A logged-in user
			// goes straight to the FileListener fragment; otherwise the service's login fragment
			// opens. An unknown id opens nothing.
			SessionManager.getInstance().register(DropboxManager.getInstance());
			if (DropboxManager.getInstance().isLoggedIn())
			{
				NavigationUtils.startFragment(context, MXFileBrowserActivity.class, FileListener.class.getName(), bundle);
			}
			else
			{
				NavigationUtils.startFragment(context, MXFileBrowserActivity.class, DropboxLoginFragment.class.getName(), bundle);
			}
		}
		else if (typeId == 150)
		{
			SessionManager.getInstance().register(OneDriveManager.getInstance());
			if (OneDriveManager.getInstance().isLoggedIn())
			{
				NavigationUtils.startFragment(context, MXFileBrowserActivity.class, FileListener.class.getName(), bundle);
			}
			else
			{
				NavigationUtils.startFragment(context, MXFileBrowserActivity.class, OneDriveFragment.class.getName(), bundle);
			}
		}
	}
}
