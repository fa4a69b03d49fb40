/*
 * Contract for sending a login request with the user's profile details and reporting success or
 * failure through LoginCallback.
 */
package com.norlerel.activities.account;

interface LoginInteractor {

    void requestLogin(final String userName, final int loginType, final String qtoke, final String email, final String gendle, final String avatar, final LoginCallback callback);

    interface LoginCallback {
        void onLoginResult(boolean sucess);
    }
}
