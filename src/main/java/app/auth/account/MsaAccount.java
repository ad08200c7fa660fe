/*
 * Adapts an h_2 client to the AccessToken interface so that token, session and account-type
 * queries go through one object. The client is held in mutable state: refreshToken reports
 * progress and then swaps in the client of a freshly acquired MsaAccount from the AccountSource.
 * The API root and account type are fixed for every instance.
 */
package app.auth.account;

import com.microsoft.services.msa.h_2;

import app.drive.client.progress.ProgressListener;

public class MsaAccount implements AccessToken {
    /**
     * Not final because refreshToken replaces it with the client of a newly acquired account.
     */
    private h_2 client;
    private final AccountSource accountSource;
    private final ProgressListener reporter;

    public MsaAccount(AccountSource accountSource, h_2 client, ProgressListener progressListener) {
        this.accountSource = accountSource;
        this.client = client;
        this.reporter = progressListener;
    }

    /**
     * The cast requires accountSource.acquireToken() to return an MsaAccount; any other
     * AccessToken type throws ClassCastException here.
     */
    @Override
    public void refreshToken() {
        this.reporter.report("Refreshing access token...");
        this.client = ((MsaAccount) this.accountSource.acquireToken()).client;
    }

    @Override
    public String getAccessToken() {
        return this.client.a();
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.MicrosoftAccount;
    }

    @Override
    public boolean hasValidSession() {
        return this.client.c();
    }

    @Override
    public String getApiRoot() {
        return "https://api.onedrive.com/v1.0";
    }
}
