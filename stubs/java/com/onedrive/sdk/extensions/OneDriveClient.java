package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk:onedrive-sdk-android), which is not served: only the
 * names the app uses. Microsoft account sign-in is not available here, so no client is ever built.
 */
public abstract class OneDriveClient implements IOneDriveClient {

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig clientConfig) {
            config = clientConfig;
            return this;
        }

        /**
         * Microsoft account sign-in is not available: the callback always hears that no one is signed in.
         */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            callback.failure(new ClientException("Not signed in: Microsoft account sign-in is not available", null));
        }
    }
}
