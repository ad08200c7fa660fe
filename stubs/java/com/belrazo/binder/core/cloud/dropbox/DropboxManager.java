/*
 * Stand-in for the Dropbox service of the cloud file import: the first commit holds no Dropbox client and Dropbox
 * can't be reached here, so no one is ever signed in and no file list can be made (the entry is off by default,
 * bool file_import_entry_dropbox).
 */
package com.belrazo.binder.core.cloud.dropbox;

import android.app.Activity;
import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.FileProvider;
import com.belrazo.binder.feature.cloud.SessionManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;

public class DropboxManager implements SessionManager.Provider {

    private static final DropboxManager sInstance = new DropboxManager();

    public static DropboxManager getInstance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getName() {
        return BinderSdkManager.getLocalizedString(R.string.Dropbox);
    }

    @Override
    public void prepare(android.support.v4.app.FragmentManager fm, Context context, String downloads, String requestFrom) {
    }

    @Override
    public void logout(Activity activity) {
        NavigationUtils.finishActivity(activity);
    }

    @Override
    public FileProvider createProvider(FileListener fileListener) {
        throw new UnsupportedOperationException("Not signed in: Dropbox is not available");
    }

    @Override
    public int getLogoutLabel() {
        return R.string.Sign_Out;
    }
}
