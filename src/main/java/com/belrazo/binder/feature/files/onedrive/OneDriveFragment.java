/*
 * Gets the user signed in to OneDrive and then hands over to the shared file browser. On every
 * onResume it asks OneDriveManager for a client. If one exists it opens the browser at once;
 * otherwise it starts the SDK login and opens the browser only on success, closing the activity on
 * failure. openFileBrowser passes the caller's downloads, REQUEST_FROM, flattened and
 * BinderFolderVO arguments on to the browser, registers OneDriveManager with SessionManager and
 * finishes this activity.
 */
package com.belrazo.binder.feature.files.onedrive;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.SessionManager;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class OneDriveFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    /**
     * Each argument helper returns its default, null or false, when the fragment has no arguments
     * or lacks the key, so openFileBrowser can forward the values unconditionally.
     */
    private String getDownloadsArg() {
        if (super.getArguments() != null && super.getArguments().containsKey("downloads")) {
            return super.getArguments().getString("downloads");
        }
        return null;
    }

    private boolean isFlattenedArg() {
        if (super.getArguments() != null && super.getArguments().containsKey("flattened")) {
            return super.getArguments().getBoolean("flattened");
        }
        return false;
    }

    private String getRequestFromArg() {
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            return super.getArguments().getString("REQUEST_FROM");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The right button reads Cancel; onClick matches its id btn_right_text and closes the
     * activity.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean forTablet) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.OneDrive);
                actionBarView.showLeftButton();
                actionBarView.setRightButtonText(android.R.string.cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    private void openFileBrowser() {
        OneDriveManager.getInstance().setLoggedIn(true);
        Bundle args = new Bundle();
        args.putString("downloads", getDownloadsArg());
        args.putString("REQUEST_FROM", getRequestFromArg());
        args.putBoolean("flattened", isFlattenedArg());
        // BinderFolderVO is copied only when present, so the key stays absent rather than mapped
        // to null.
        if (super.getArguments() != null && super.getArguments().containsKey("BinderFolderVO")) {
            args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        }
        // Registered before the browser is started, so OneDriveManager is already known to
        // SessionManager when the browser opens.
        SessionManager.getInstance().register(OneDriveManager.getInstance());
        NavigationUtils.startFragment(getActivity(), MXFileBrowserActivity.class, FileListener.class.getName(), args);
        NavigationUtils.finishActivity(super.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        ICallback<Void> authCallback = new ICallback<Void>() {
            @Override
            public void success(Void result) {
                openFileBrowser();
            }

            @Override
            public void failure(ClientException error) {
                NavigationUtils.finishActivity(getActivity());
            }
        };

        // getClient throws UnsupportedOperationException while no client has been built; that
        // exception is the signal to log in instead.
        try {
            OneDriveManager.getInstance().getClient();
            openFileBrowser();
        } catch (UnsupportedOperationException e) {
            OneDriveManager.getInstance().login(getActivity(), authCallback);
        }
    }
}
