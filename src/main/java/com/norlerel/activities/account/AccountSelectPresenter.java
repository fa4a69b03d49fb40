/*
 * Operations a login screen calls to set up sign-in, start Facebook or Google login, forward
 * activity results and stop Facebook tracking.
 */
package com.norlerel.activities.account;

import android.content.Intent;

public interface AccountSelectPresenter {

    void loginWithFacebook();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void loginWithGoogle();

    void stopTracking();

    void init();

}
