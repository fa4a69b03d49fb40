// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult of Google sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Success here is only a non-null account, whereas the library reads it from a Status passed
     * in with the account.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
