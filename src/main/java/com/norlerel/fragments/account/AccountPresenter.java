package com.norlerel.fragments.account;

import android.content.Intent;

/**
 * What AccountFragment asks of its presenter (AccountPresenter2). The older presenter of this
 * screen is AccountPresenter1.
 */
interface AccountPresenter {
    void start();

    void pause();

    void checkUpgrade();

    void login();

    void showLogoutDialog();

    void showClearCacheDialog();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
