/*
 * Contract for logging a social identity in to the app's server, with success or failure reported
 * through one boolean callback.
 */
package com.norlerel.activities.account;

interface LoginApi {
    void login(final String nickName, final int type, final String token, final String email, final String gender, final String avatar, final LoginCallback callback);

    interface LoginCallback {
        void onLoginResult(boolean result);
    }
}
