/*
 * Declares how tokens are obtained: acquired for the default or a named account, read from a
 * cache, or produced by an interactive sign-in from an Activity with progress reporting. Sign-out
 * reports back through a callback.
 */
package app.auth.account;

import android.app.Activity;

import app.drive.client.core.AuthCallback;
import app.drive.client.core.AuthRequest;
import app.drive.client.exception.AuthException;
import app.drive.client.config.AuthScopes;
import app.drive.client.progress.ProgressListener;

public interface TokenProvider {
    AccessToken acquireToken() throws AuthException;

    AccessToken acquireTokenFor(String account) throws AuthException;

    AccessToken getCachedToken();

    void signIn(AuthRequest authRequest, AuthScopes authScopes, Activity activity, ProgressListener progressListener);

    void signOut(AuthCallback<Void> authCallback);
}
