/*
 * Hosts a minimal account authenticator: onBind hands out the binder of an AuthenticatorImpl made
 * in onCreate. Adding an account returns an empty Bundle, confirming credentials returns null, and
 * every other authenticator request throws UnsupportedOperationException.
 */
package com.norlerel.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class UpAuthService extends Service {

    // Our extension of AbstractAccountAuthenticator.
    private AuthenticatorImpl authenticator;

    @Override
    public void onCreate() {
        authenticator = new AuthenticatorImpl(this);
    }

    /**
     * Builds the authenticator on demand if the field is still null when onBind runs, so the
     * binder is never taken from a null reference.
     */
    private AuthenticatorImpl getAuthenticator() {
        if (authenticator == null) {
            authenticator = new AuthenticatorImpl(this);
        }
        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getAuthenticator().getIBinder();
    }

    /**
     * Inner class tied to the enclosing service, which is also passed in as its Context.
     */
    class AuthenticatorImpl extends AbstractAccountAuthenticator {

        public AuthenticatorImpl(Context context) {
            super(context);
        }

        @Override
        public final Bundle addAccount(AccountAuthenticatorResponse response,
                                       String accountType, String authTokenType, String[] requiredFeatures,
                                       Bundle options) {
            // The empty result holds no account name, intent or error entry for the caller to act
            // on.
            return new Bundle();
        }

        @Override
        public final Bundle editProperties(AccountAuthenticatorResponse r,
                                           String s) {
            // This and the three requests after it end in UnsupportedOperationException instead of
            // returning a result Bundle.
            throw new UnsupportedOperationException();
        }

        @Override
        public final Bundle getAuthToken(AccountAuthenticatorResponse r,
                                         Account account, String authTokenType, Bundle loginOptions) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override public final Bundle hasFeatures(
                AccountAuthenticatorResponse r,
                Account account, String[] features) {
            throw new UnsupportedOperationException();
        }

        @Override public final Bundle updateCredentials(
                AccountAuthenticatorResponse r,
                Account account, String authTokenType, Bundle loginOptions) {
            throw new UnsupportedOperationException();
        }

        @Override public final Bundle confirmCredentials(
                AccountAuthenticatorResponse response,
                Account account, Bundle options) {
            // Returns null without calling response, so no credential result comes back from this
            // method.
            return null;
        }
    }
}
