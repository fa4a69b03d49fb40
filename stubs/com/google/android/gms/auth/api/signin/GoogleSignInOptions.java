// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (+ Builder, DEFAULT_SIGN_IN) of
// Google sign-in; the stand-in sign-in returns the name and e-mail the run gives whatever is asked.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
