package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk:onedrive-sdk-android), which is not served: only the
 * names the app uses. Microsoft account sign-in is not available here, so no client is ever built.
 */
public abstract class DefaultClientConfig implements IClientConfig {

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        final ILogger logger = new ILogger() {
            private LoggerLevel level = LoggerLevel.Error;

            @Override
            public void setLoggingLevel(LoggerLevel loggingLevel) {
                level = loggingLevel;
            }
        };
        return new IClientConfig() {
            @Override
            public ILogger getLogger() {
                return logger;
            }
        };
    }
}
