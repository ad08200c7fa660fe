package com.belrazo.binder.feature.files.onedrive;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import c.i.a.c.e_2;
import c.i.a.d.i_2;
import c.i.a.d.v;

import com.belrazo.binder.R;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.FileProvider;
import com.belrazo.binder.feature.cloud.SessionManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide holder of the OneDrive client. The client is set by login and cleared by logout.
 */
public class OneDriveManager implements SessionManager.Provider {

    private final AtomicReference<i_2> clientRef = new AtomicReference<>();
    /**
     * This field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built instance.
     */
    private volatile static OneDriveManager sInstance;
    private boolean loggedIn = false;

    private e_2 createAuthClient() {
        c.i.a.a.g_2 config = new c.i.a.a.g_2() {
            @Override
            public String[] d() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

            @Override
            public String c() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }
        };

        e_2 client = c.i.a.c.c_2.a(config);

        client.e().a(c.i.a.g.c_2.Debug);
        return client;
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

    synchronized i_2 getClient() {
        if (clientRef.get() == null) {
            // This throws instead of returning null. OneDriveFragment catches the exception to
            // decide whether to log in, and createProvider passes it on to its caller.
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return clientRef.get();
    }

    @Override
    public String getName() {
        return BinderSdkManager.getLocalizedString(R.string.OneDrive);
    }

    @Override
    public void prepare(android.support.v4.app.m fm, Context context, String downloads, String requestFrom) {
        // nothing to do here
    }

    @Override
    public void logout(final Activity activity) {
        if (clientRef.get() == null) {
            // Without a client there is nothing to sign out, so the activity stays open.
            return;
        }
        clientRef.get().b().a(new c.i.a.b.c_2<Void>() {
            @Override
            public void a(Void result) {
                // Clearing the client makes the next getClient throw, so the next OneDriveFragment
                // resume asks for login again.
                clientRef.set(null);
                loggedIn = false;
                NavigationUtils.finishActivity(activity);
            }

            @Override
            public void a(c.i.a.c.b_2 error) {
                Toast.makeText(activity, "Logout error " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public FileProvider createProvider(FileListener fileListener) {
        return new OneDriveFileProvider(getClient(), fileListener);
    }

    synchronized void login(final Activity activity, final c.i.a.b.c_2<Void> callback) {
        v.a_2 builder = new v.a_2();
        builder.a(createAuthClient());
        builder.a(activity, new c.i.a.b.c_2<i_2>() {
            @Override
            public void a(i_2 result) {
                // The client is stored before the callback runs, so the openFileBrowser call
                // triggered by the callback finds it through getClient.
                clientRef.set(result);
                callback.a((Void) null);
            }

            @Override
            public void a(c.i.a.c.b_2 error) {
                callback.a(error);
            }
        });
    }

    @Override
    public int getLogoutLabel() {
        return R.string.Sign_Out;
    }
}
