package com.belrazo.binder.feature.cloud;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the cloud service the file browser works on. A sign-in screen registers its service
 * before it opens the browser, and the browser's FileListener asks for it here.
 */
public class SessionManager {

    /**
     * One cloud service: its name, its sign-out, and the FileProvider that lists and downloads its
     * files for a FileListener.
     */
    public interface Provider {
        String getName();

        void prepare(android.support.v4.app.FragmentManager fm, Context context, String downloads, String requestFrom);

        void logout(Activity activity);

        FileProvider createProvider(FileListener fileListener);

        int getLogoutLabel();
    }

    private static final SessionManager sInstance = new SessionManager();
    private Provider mProvider;

    public static SessionManager getInstance() {
        return sInstance;
    }

    public void register(Provider provider) {
        mProvider = provider;
    }

    public Provider getProvider() {
        return mProvider;
    }
}
