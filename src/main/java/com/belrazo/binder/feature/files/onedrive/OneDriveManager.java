/*
 * Holds the OneDrive session for the whole process. It builds the SDK client through an
 * interactive MSA login, keeps it in an AtomicReference and gives it to each OneDriveFileProvider
 * it creates. login must succeed before getClient or createProvider, both of which throw
 * UnsupportedOperationException while no client is stored; a successful logout clears the client
 * and the loggedIn flag again. As a SessionManager.Provider it supplies the display name, the
 * sign-out label and the provider factory.
 */
package com.belrazo.binder.feature.files.onedrive;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;

import com.belrazo.binder.R;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.FileProvider;
import com.belrazo.binder.feature.cloud.SessionManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.concurrent.atomic.AtomicReference;

public class OneDriveManager implements SessionManager.Provider {

    /**
     * Set by a successful login and cleared by a successful logout; null means nobody is signed
     * in.
     */
    private final AtomicReference<IOneDriveClient> clientRef = new AtomicReference<>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static OneDriveManager sInstance;
    /**
     * A flag for callers only: OneDriveFragment sets it before opening the browser, and logout
     * resets it. getClient does not look at it.
     */
    private boolean loggedIn = false;

    /**
     * The scopes ask for read/write access to the drive, access to the app folder and offline
     * access. Debug logging is turned on for the SDK's logger.
     */
    private IClientConfig createClientConfig() {
        MSAAuthenticator authenticator = new MSAAuthenticator() {
            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }
        };

        IClientConfig config = DefaultClientConfig.createWithAuthenticator(authenticator);

        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    public static OneDriveManager getInstance() {
        if (sInstance == null) {
            synchronized (OneDriveManager.class) {
                if (sInstance == null) {
                    sInstance = new OneDriveManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean b) {
        loggedIn = b;
    }

    synchronized IOneDriveClient getClient() {
        if (clientRef.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return clientRef.get();
    }

    @Override
    public String getName() {
        return BinderSdkManager.getLocalizedString(R.string.OneDrive);
    }

    @Override
    public void prepare(android.support.v4.app.FragmentManager fm, Context context, String downloads, String requestFrom) {
        // nothing to do here
    }

    /**
     * Does nothing when no client exists. On failure the client and the flag are kept and only a
     * toast is shown, so the session stays signed in.
     */
    @Override
    public void logout(final Activity activity) {
        if (clientRef.get() == null) {
            return;
        }
        clientRef.get().getAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(Void result) {
                clientRef.set(null);
                loggedIn = false;
                NavigationUtils.finishActivity(activity);
            }

            @Override
            public void failure(ClientException error) {
                Toast.makeText(activity, "Logout error " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Throws UnsupportedOperationException through getClient if called before a login has
     * succeeded.
     */
    @Override
    public FileProvider createProvider(FileListener fileListener) {
        return new OneDriveFileProvider(getClient(), fileListener);
    }

    /**
     * Each call builds a fresh config and client. On success the new client replaces any stored
     * one before the caller's callback runs, so that callback can already use getClient, as
     * OneDriveFragment's openFileBrowser path does.
     */
    synchronized void login(final Activity activity, final ICallback<Void> callback) {
        OneDriveClient.Builder builder = new OneDriveClient.Builder();
        builder.fromConfig(createClientConfig());
        builder.loginAndBuildClient(activity, new ICallback<IOneDriveClient>() {
            @Override
            public void success(IOneDriveClient result) {
                clientRef.set(result);
                callback.success((Void) null);
            }

            @Override
            public void failure(ClientException error) {
                callback.failure(error);
            }
        });
    }

    @Override
    public int getLogoutLabel() {
        return R.string.Sign_Out;
    }
}
