/*
 * The contract the main screen calls for tab selection, intent routing, Back handling and cleanup.
 */
package com.norlerel.activities.main;

import android.content.Intent;
import android.view.KeyEvent;

interface MainPresenter {
    void start(Intent intent);

    void release();

    void selectTab(int tab);

    boolean onBackKey(int keyCode, KeyEvent event);

    void handleIntent(Intent intent);

    int getCurrentTab();
}
